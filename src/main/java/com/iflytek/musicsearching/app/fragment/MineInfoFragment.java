/*
 * Shows and edits the signed-in user's profile: avatar, nickname, bound phone, birthday and VIP
 * state, all read from the UserCenter singleton. Clicks are routed through onClick to stacked
 * fragments, the phone-change activity, a birthday overlay, or an order-status query whose
 * callback opens the VIP page. Avatar changes go through a PhotoHandler that launches an activity
 * for result, records its output file, and on selection calls setPhoto, which shows a local file
 * and uploads it. When the "fee_switch" config is true, onCreate queries order status to refresh
 * the VIP icon; otherwise the VIP row is hidden. The pending photo path is kept in the instance
 * state so a recreated fragment can still finish the photo flow.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.BaseFragmentStackActivity;
import com.iflytek.musicsearching.app.FragmentStackActivity;
import com.iflytek.musicsearching.app.pages.SettingBirthPage;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.PhotoSelectionHandler;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.MultiFileUploadRequest;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.UploadPhotosRequest;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarConverter;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.utils.common.DateUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

/**
 * 我的资料界面
 */

public class MineInfoFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Set when a photo activity is launched or restored after recreation; onActivityResult offers
	 * each result to it first, and it is cleared once a photo is chosen.
	 */
	private PhotoHandler mCurrentPhotoHandler;
	
	private RoundedImageView personIcon;
	private TextView mBirthday;
	private TextView mVipTv;
	private View mVipView;

	private ViewGroup root_view;
	
	/**
	 * The params bundle is ignored; every instance starts the same.
	 */
	public static Fragment newInstance(Bundle params)
	{
		return new MineInfoFragment();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.go_back:
			getActivity().onBackPressed();
			break;
		case R.id.fragment_mine_info_change_headicon:
			EventLogUtil.onEvent("click_head_icon");
			showSelectPhotoDialog();
			break;
		case R.id.fragment_mine_info_change_nickname:
			EventLogUtil.onEvent("click_changenickname");
			((BaseFragmentStackActivity) getActivity()).addFragmentToStack(new BindNickNameFragment());
			break;
		case R.id.fragment_mine_info_change_telno:
			EventLogUtil.onEvent("click_changephone");
			ActivityJumper.startChangeTelActivity(this);
			break;
		case R.id.fragment_mine_birth_info:
			EventLogUtil.onEvent("click_birth_info");
			OnClickUserBirthInfo();
			break;
		case R.id.fragment_mine_info_vip:
			// Replaces the fee callback set in onCreate, so this query's result opens the VIP page
			// instead of only refreshing the icon; the loading dialog shown here is dismissed in
			// that callback.
			UserCenter.gloablInstance().setIFeeQueryCallBack(mClickFeeQueryCallBack);
			UserCenter.gloablInstance().queryOrderStatus(getActivity(), false, "");
			DialogFactory.createLoadingDlg(getActivity(), "", false).show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 支付查询回调
	 */
	private UserCenter.IFeeQueryCallBack mClickFeeQueryCallBack = new UserCenter.IFeeQueryCallBack() {
		
		// A toast is shown only for a nonzero code with a non-blank message; for example code 1
		// with an empty message still opens MyVipFragment.
		@Override
		public void feeQueryResult(int nReturnCode, boolean orderStatus,
				String errorMsg) {
			DialogFactory.dismiss();
			if(nReturnCode != 0 && StringUtil.isNotBlank(errorMsg)){
				ToastFactory.showWarnToast(errorMsg);
			}else{
				((FragmentStackActivity) getActivity()).addFragmentToStack(MyVipFragment.newInstance());
			}
		}
	};
	
	//显示出生信息
	private SettingBirthPage page;
	/**
	 * A new page is built on each click and kept in the page field so onBackPress can hide it; the
	 * current lunar flag comes from birthtype "2".
	 */
	private void OnClickUserBirthInfo(){
		page = new SettingBirthPage();
		page.setOnClickListener(mDissmissListener);
		String birth = UserCenter.gloablInstance().getUserInfo().birthday;
		boolean isLunar = "2".equals(UserCenter.gloablInstance().getUserInfo().birthtype);
		root_view = (ViewGroup)getView().findViewById(R.id.root_view);
		page.show(getActivity(), root_view, birth, isLunar,"我");
	}
	//生日类型：1阳历，2阴历
	private SettingBirthPage.OnClickListener mDissmissListener = new SettingBirthPage.OnClickListener() {
		// The date is always sent as a solar string; only the type value records that the user
		// picked a lunar date, and updateBirthdayInfo converts back for display.
		@Override
		public void onClickSave(SettingBirthPage.BirthInfo info) {
			String type = info.isLunar?"2":"1";
			String birth = LunarSolarUtil.solarToString(info.solarBirth, "");
			UserCenter.gloablInstance().setUserBirthInfo(type, birth,mOnReviseBirthListener);
			DialogFactory.createLoadingDlg(getActivity(), "", false).show();
			EventLogUtil.onEvent("click_birth_save","phone", UserCenter.gloablInstance().getBindCaller(),"birth", birth,"birthtype", type);
		}
	};
	private UserCenter.OnReviseBirthListener mOnReviseBirthListener = new UserCenter.OnReviseBirthListener() {
		@Override
		public void OnReviseCallBack(int Error, String errorMsg) {
			DialogFactory.dismiss();
			if(Error!=0){
				if(StringUtil.isNotBlank(errorMsg)){
					ToastFactory.showWarnToast(errorMsg);
				}
				return;
			}else{	
				updateBirthdayInfo();
			}
		}
	};
	
	/**
	 * The stored birthday is parsed as solar yyyyMMdd; for type "2" it is converted to lunar
	 * before formatting, otherwise it is reformatted as yyyy-MM-dd, and the icon marks which
	 * calendar is shown.
	 */
	private void updateBirthdayInfo() {
		UserInfo info = UserCenter.gloablInstance().getUserInfo();
		LunarSolarConverter.Solar solar=LunarSolarUtil.stringToSolar(info.birthday,"yyyyMMdd");
		if ("2".equals(info.birthtype)) {
			LunarSolarConverter.Lunar lunar = LunarSolarUtil.SolarToLunar(solar);
			mBirthday.setText(LunarSolarUtil.dateLunarFormat(LunarSolarUtil.lunarToString(lunar, ""), "yyyyMMdd"));
			mBirthday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lunar_icon, 0, 0, 0);
		} else {
			mBirthday.setText(DateUtil.formatStrToStr(LunarSolarUtil.solarToString(solar, ""), "yyyy-MM-dd"));
			mBirthday.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solar_icon, 0, 0, 0);
		}
	}

	private void showSelectPhotoDialog()
	{
		// Calling onClick(null) on the handler opens PhotoSelectionHandler's selection UI without
		// a real view.
		mCurrentPhotoHandler = new PhotoHandler(getActivity());
		mCurrentPhotoHandler.onClick(null);
	}
	
	/**
	 * Uploads the file at the current head-icon path under the "avatar" key; on success the stored
	 * head icon is replaced by the server URL, so the local path is held only until the upload
	 * returns.
	 */
	private void uploadPhoto() {
		File file = new File(UserCenter.gloablInstance().getHeadIcon());
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("avatar", file);
		UploadPhotosRequest request = new UploadPhotosRequest(files);
		request.postRequest(new MultiFileUploadRequest.OnUploadInfoListener<UploadPhotosRequest.Result>() {

			@Override
			public void onUploading(long totalSize, long uploadSize) {
			}

			@Override
			public void onSuccess(ResponseEntity<UploadPhotosRequest.Result> responseInfo) {
				UserCenter.gloablInstance().setHeadIcon(responseInfo.Result.avatarurl);
				DialogFactory.dismiss();
				ToastFactory.showSuccess("头像上传成功！");
				EventLogUtil.onEvent("upload_head_icon","icon",responseInfo.Result.avatarurl);
			}

			@Override
			public void onStart() {
				// This loading dialog is cancelable, unlike the ones opened for the fee and
				// birthday requests.
				DialogFactory.createLoadingDlg(getActivity(), "", true);
				DialogFactory.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				DialogFactory.dismiss();
				// An empty message is treated as a connection error; any other message is replaced
				// by the generic server error text.
				ToastFactory.showWarnToast(StringUtil.isEmpty(msg) ? BaseApplication.globalContext().getString(R.string.connect_error) : ResourceUtil.getString(R.string.server_error));
			}
		});
	}
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Boolean.valueOf yields false for null or any text other than "true", so a missing config
		// skips the query; the query starts before the view exists, which is why the callback
		// checks getActivity.
		if(Boolean.valueOf(CommonConfig.getConfig("fee_switch"))){
			UserCenter.gloablInstance().setIFeeQueryCallBack(mFeeQueryCallBack);
			UserCenter.gloablInstance().queryOrderStatus(getActivity(), false, "");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nickname and phone are reread on every resume so edits made in BindNickNameFragment or
		// the phone activity show on return; blank values leave the layout text as is.
		TextView fragment_mine_info_nickname = (TextView) getView()
				.findViewById(R.id.fragment_mine_info_nickname);
		TextView fragment_mine_info_telno = (TextView) getView().findViewById(
				R.id.fragment_mine_info_telno);
		if (StringUtil.isNotBlank(UserCenter.gloablInstance().getBindCaller())){
			fragment_mine_info_telno.setText(UserCenter.gloablInstance().getBindCaller());
		}
		if (StringUtil.isNotBlank(UserCenter.gloablInstance().getNickName())){
			fragment_mine_info_nickname.setText(UserCenter.gloablInstance().getNickName());
		}
		updateVipUI();
	};
	
	private UserCenter.IFeeQueryCallBack mFeeQueryCallBack = new UserCenter.IFeeQueryCallBack() {
		@Override
		public void feeQueryResult(int nReturnCode, boolean orderStatus,
				String errorMsg) {
			if(nReturnCode != 0 && StringUtil.isNotBlank(errorMsg)){
				ToastFactory.showWarnToast(errorMsg);
			}else{
				// Skips the update if the fragment is detached by the time the query returns.
				if(getActivity()==null) return;
				updateVipUI();
			}
		}
	};
	
	/**
	 * Any non-blank status other than "0" counts as VIP: "1" gives the bright icon, null or "0"
	 * the dark one.
	 */
	private void updateVipUI(){
		String status = UserCenter.gloablInstance().getUserInfo().orderStatus;
		if(!StringUtil.isBlank(status) && !StringUtil.equals("0", status)){
			mVipTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_bright, 0, 0, 0);
		}else{
			mVipTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vip_dark, 0, 0, 0);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// After recreation a fresh handler and the saved output path are restored, so a photo
		// result delivered to the new instance is still handled.
		if (savedInstanceState != null)
		{
			mCurrentPhotoHandler = new PhotoHandler(getActivity());
			mCurrentPhotoFile = StringUtil.defaultString(savedInstanceState.getString("CurrentPhotoFile"));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Stores the pending photo path so onActivityCreated can read it back.
		outState.putString("CurrentPhotoFile", mCurrentPhotoFile);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_mine_info_layout, null);
		ImageView goBack = (ImageView) view.findViewById(R.id.go_back);
		goBack.setOnClickListener(this);
		TextView title_content = (TextView) view.findViewById(R.id.title_content);
		title_content.setText("我的资料");
		view.findViewById(R.id.fragment_mine_info_change_telno).setOnClickListener(this);
		view.findViewById(R.id.fragment_mine_info_change_nickname).setOnClickListener(this);
		view.findViewById(R.id.fragment_mine_info_change_headicon).setOnClickListener(this);
		view.findViewById(R.id.fragment_mine_birth_info).setOnClickListener(this); 
		
		
		mVipView = view.findViewById(R.id.fragment_mine_info_vip);
		mVipView.setOnClickListener(this);
		
		if(!Boolean.valueOf(CommonConfig.getConfig("fee_switch"))){
			mVipView.setVisibility(View.GONE);
			view.findViewById(R.id.mine_info_vip_divder).setVisibility(View.GONE);
		}
		
		mBirthday = (TextView) view.findViewById(R.id.fragment_mine_birthday);
		// Must come after mBirthday is assigned, since updateBirthdayInfo writes into it.
		updateBirthdayInfo();

		personIcon = (RoundedImageView) view.findViewById(R.id.iv_person_icon);
		
		// If the stored head icon is still a local path that exists, setPhoto uploads it again
		// here.
		setPhoto(UserCenter.gloablInstance().getHeadIcon());
		
		mVipTv = (TextView) view.findViewById(R.id.fragment_mine_info_vip_txt);
		
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The photo handler consumes its own request codes first; only results it declines reach
		// the switch below.
		if ((mCurrentPhotoHandler != null) && (mCurrentPhotoHandler.handlePhotoActivityResult(requestCode, resultCode, data)))
		{
			return;
		}
		
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			// 1006 is the change-phone request (ActivityJumper.startChangeTelActivity); an OK
			// result shows the new number from UserCenter.
			case AppDefine.RequestCode.request_relogin:
				((TextView) getView().findViewById(R.id.fragment_mine_info_telno)).setText(UserCenter.gloablInstance().getBindCaller());
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns false only when detached; it returns true even when nothing is shown, such as for a
	 * blank URI or a local file that does not exist.
	 */
	private boolean setPhoto(String photoUri)
	{
		if (getActivity() == null)
		{
			return false;
		}
		
		if (StringUtil.isNotBlank(photoUri))
		{
			if(personIcon != null){
				
				// a local path is shown from disk and then uploaded as the new avatar
				if (photoUri.startsWith("/"))
				{
					final File file = new File(photoUri);
					if (file.exists())
					{
						ImageLoader.getInstance().displayImage("file://" + photoUri, personIcon);
						UserCenter.gloablInstance().setHeadIcon(photoUri);
						uploadPhoto();
					}
					
				}
				else
				{
					ImageLoader.getInstance().displayImage(photoUri, personIcon);
				}
			}
		}
		return true;
	}
	
	
	@Override
	public boolean onBackPress() {
		// A visible birthday page is hidden first and consumes the back press; otherwise the base
		// handling runs.
		return (page != null && page.hide()) ? true : super.onBackPress();
	}

	/**
	 * Output file of the pending photo activity, written by startPhotoActivity and read by
	 * PhotoEditorListener.
	 */
	private String mCurrentPhotoFile;
	
	private final class PhotoHandler
	extends PhotoSelectionHandler
	{
		private final  PhotoSelectionHandler.PhotoActionListener mPhotoEditorListener = new PhotoEditorListener();
		
		public PhotoHandler(Context context)
		{
			super(context);
		}
		
		@Override
		public PhotoSelectionHandler.PhotoActionListener getListener()
		{
			return mPhotoEditorListener;
		}
		
		@Override
		public void startPhotoActivity(Intent intent, int action, String outputFile)
		{
			// Records this handler and the output path before launching so onActivityResult can
			// route the result back to it.
			mCurrentPhotoHandler = this;
			mCurrentPhotoFile = outputFile;
			
			startActivityForResult(intent, action);
		}
		
		private final class PhotoEditorListener
		extends PhotoSelectionHandler.PhotoActionListener
		{
			@Override
			public String getCurrentPhotoFile()
			{
				return mCurrentPhotoFile;
			}
			
			@Override
			public void onPhotoSelected(String uri)
			{
				// Cleared before setPhoto so later activity results go to the fragment's own
				// handling.
				mCurrentPhotoHandler = null;
				setPhoto(uri);
			}
		}
	}
}
