/*
 * Lets the user crop the photo chosen for the current avatar slot beneath a face mask picked from
 * a side list, then saves the crop as a PNG at the avatar's after-clip path. onActivityCreated
 * runs initComponent first, which gets the controller and its current clip avatar from the hosting
 * MakeMVActivity, and then initView, which relies on that avatar to apply its stored face and load
 * the source image into the TouchClipView. A list tap swaps the mask, and the tip button slides
 * the list in or out. Saving records the chosen face and source path on the avatar, has the
 * activity refresh the preview, and goes back.
 */
package com.iflytek.musicsearching.app.fragment;

import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MakeMVActivity;
import com.iflytek.musicsearching.app.adapter.MvClipFaceAdapter;
import com.iflytek.musicsearching.app.widget.TouchClipView;
import com.iflytek.musicsearching.componet.MakeMVController;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.image.BitmapUtils;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.io.File;
import java.io.IOException;

public class MakeMVClipFragment extends BaseFragment {

	@ViewInject(R.id.mv_clip_image)
	private TouchClipView touchClipView;
	
	@ViewInject(R.id.mv_clip_face_list)
	private ListView mv_clip_face_list;
	
	@ViewInject(R.id.mv_clip_face_view)
	private View mv_clip_face_view;
	
	@ViewInject(R.id.mv_clip_change_face_tip)
	private TextView mv_clip_change_face_tip;
	
	@ViewInject(R.id.mv_clip_last_step)
	private ImageView mv_clip_last_step;

	@ViewInject(R.id.mv_clip_save)
	private ImageView saveBtn;
	
	private MvClipFaceAdapter mFaceAdapter;
	
	private MakeMVController makeMVController;
	
	/**
	 * Tracks whether the face list counts as shown; onFaceTipClick flips it before animating, so
	 * true afterwards means slide in. onActivityCreated resets it to true for each new view.
	 */
	private boolean mFaceTipFlag = true;
	
	private MVTemplate.Avatar mCurrentAvatar;

	public static MakeMVClipFragment newInstance(Bundle bundle) {
		MakeMVClipFragment mmClipFragment = new MakeMVClipFragment();
		mmClipFragment.setArguments(bundle);
		return mmClipFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_makemv_clip,
				container, false);
		ViewUtils.inject(this, rootView);
		// The background drawable is applied only on API level 11 and above; older devices keep
		// the layout's own background.
		if(Build.VERSION.SDK_INT>=11){
			rootView.setBackgroundResource(R.drawable.clip_view_bg);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		this.mFaceTipFlag = true;
		
		initComponent();
		initView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the clip view's resources together with the view, since a new TouchClipView is
		// injected and initialised whenever the view is recreated.
		touchClipView.release();
	}
	
	private void initView() {
		touchClipView.init(new TouchClipView.Config(PhoneUtil.getScreenWidth(), PhoneUtil.getScreenHeight(), false));
		
		mFaceAdapter = new MvClipFaceAdapter(getActivity());
		mv_clip_face_list.setAdapter(mFaceAdapter);
		
		// Applies the avatar's previously chosen face id, so reopening the screen restores the
		// same mask and list selection.
		initMvFaceModel(mCurrentAvatar.selectedFaceId);
		
		initialClipFile();
	}
	
	private void initialClipFile() {
		// A null path becomes "", and new File("") does not exist, so a missing path takes the
		// logging branch and no image is set.
		String tagertPath = StringUtil.defaultString(mCurrentAvatar.pathBeforeClip, "");
		File tagert = new File(tagertPath);
		if(tagert.exists()) {
			// Decodes a subsampled bitmap bounded by 1920x1080 to limit memory. The EXIF data is
			// passed along so the view can use the photo's metadata; if reading it fails, exif
			// stays null and the bitmap is still set.
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(tagertPath, 1920,1080);
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(tagertPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			touchClipView.setTagert(bitmap,exif);
		}else {
			MakeMVController.logger.e("MakeMVClipFragment 待裁剪图片不存在");
		}
	}
	
	private void initComponent() {
		makeMVController = ((MakeMVActivity) getActivity()).getMmController();
		if (makeMVController == null) {
			MakeMVController.logger.e("MakeMVClipFragment makeMVController为空");
		}
		mCurrentAvatar = makeMVController.getCurrentClipAvatar();
		if(mCurrentAvatar == null){
			MakeMVController.logger.e("MakeMVClipFragment 当前头像为空");
		}
	}
	
	@OnClick(R.id.mv_clip_change_face_tip)
	public void onFaceTipClick(View v) {
		// The list's current width is the slide distance, read at click time. For a 200 px list,
		// sliding in moves from -200 to 0 and sliding out from 0 to -200.
		float listWidth = mv_clip_face_list.getWidth();
		mFaceTipFlag = !mFaceTipFlag;
		if (mFaceTipFlag) {
			Animation translate_in = new TranslateAnimation(-listWidth, 0, 0, 0);
			translate_in.setDuration(300);
			translate_in.setInterpolator(new AccelerateInterpolator());
			// The list is made visible before sliding in. When sliding out, it is hidden only in
			// onAnimationEnd, so it stays visible during the motion.
			mv_clip_face_list.setVisibility(View.VISIBLE);
			mv_clip_face_view.startAnimation(translate_in);
		} else {
			Animation translate_out = new TranslateAnimation(0, -listWidth, 0, 0);
			translate_out.setDuration(300);
			translate_out.setInterpolator(new AccelerateInterpolator());
			translate_out.setFillEnabled(true);
			translate_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mv_clip_face_list.setVisibility(View.GONE);
				}
			});
			mv_clip_face_view.startAnimation(translate_out);
		}
	}
	
	@OnItemClick(R.id.mv_clip_face_list)
	public void onClipFaceItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		Object item = mFaceAdapter.getItem(position);
		// Items that are not MvFaceModel are ignored.
		if (item instanceof MvClipFaceAdapter.MvFaceModel) {
			updataMvFaceModel((MvClipFaceAdapter.MvFaceModel) item);
		}
	}

	
	private void initMvFaceModel(final String faceId) {
		updataMvFaceModel(mFaceAdapter.getFaceModel(faceId));
		// setSelection is posted to the list's message queue, so it runs after the current work,
		// including the adapter refresh, has been handled.
		mv_clip_face_list.post(new Runnable() {
			@Override
			public void run() {
				mv_clip_face_list.setSelection(mFaceAdapter.getModelIndex(faceId));
			}
		});
	}
	
	private void updataMvFaceModel(MvClipFaceAdapter.MvFaceModel faceModel) {
		// Choosing the face that is already selected does nothing, so the mask is not reapplied to
		// the clip view.
		if (!faceModel.isSelected) {
			mFaceAdapter.updateSelectedFaceModel(faceModel.getFaceId());
			mFaceAdapter.notifyDataSetChanged();
			touchClipView.setMask(faceModel.getClipMask());
		} 
	}
	
	@OnClick(R.id.mv_clip_save)
	public void onSaveClick(View v) {
		if(makeMVController.getMVTemplate() != null) {
			EventLogUtil.onEvent("click_mvclip_ok", "templateid", makeMVController.getMVTemplate().templateid);
		}
		// 将裁剪后的图片保存
		Bitmap clip = touchClipView.getClip();
		// The avatar is updated only when the PNG save succeeds. On failure, the preview is still
		// refreshed and the screen is still closed, leaving the avatar's paths and face unchanged.
		if (BitmapUtils.saveBitmap(clip, Bitmap.CompressFormat.PNG, 100, StringUtil.defaultString(mCurrentAvatar.pathAfterClip, ""))) {
			// 图片保存成功，需要做的一些工作
			// 1、回收掉原始图像
			mCurrentAvatar.recycleBitmap();
			mCurrentAvatar.selectedFaceId = mFaceAdapter.getSelectedFaceModel().getFaceId();
			// Keeps the source of this confirmed crop; the preview's onContinueClip copies it back
			// into pathBeforeClip to reopen cropping on the same photo.
			mCurrentAvatar.pathBeforeClipConfirm = mCurrentAvatar.pathBeforeClip;
		}
		
		((MakeMVActivity) getActivity()).refreshPreviewFragment();
		
		getActivity().onBackPressed(); // 返回上一层
	}
	
	@OnClick(R.id.mv_clip_last_step)
	private void onClickLastStep(View v) {
		getActivity().onBackPressed();
	}
	
	@Override
	public boolean onBackPress() {
		EventLogUtil.onEvent("click_mvclip_back");
		return super.onBackPress();
	}
}
