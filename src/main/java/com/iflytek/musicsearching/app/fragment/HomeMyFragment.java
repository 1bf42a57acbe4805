/*
 * Builds the "my" tab. It has a profile header that switches between a logged-in card and a bind
 * prompt, and a three-tab pager of sent records, received records and custom orders.
 * onActivityCreated wires the views and creates the two record components, and loadData reloads
 * them only while UserCenter reports a login. onResume re-reads the login state, refreshes the
 * header and forwards onResume to each pager. It then asks UserCenter for the order status, whose
 * answer arrives in mFeeQueryCallBack and repaints the VIP badge. Every view lookup goes through
 * getView(), so initView must run after onCreateView has returned the inflated layout.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.ViewPagerAdapter;
import com.iflytek.musicsearching.app.pages.IPager;
import com.iflytek.musicsearching.app.pages.MyOrderAnchorPage;
import com.iflytek.musicsearching.app.pages.ReceiveRecordPage;
import com.iflytek.musicsearching.app.pages.SendRecordPage;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.componet.user.MyOrderAnchorListComponet;
import com.iflytek.musicsearching.componet.user.ReceiveRecordListComponet;
import com.iflytek.musicsearching.componet.user.SendRecordListComponet;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarConverter;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.utils.common.DateUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HomeMyFragment extends BaseFragment {

	public static Fragment newInstance() {
		return new HomeMyFragment();
	}

	private RoundedImageView myHeaderIcon;
	private TextView myNameTv;
	private TextView myBirthTv;
	private TextView myPhoneTv;
	private ImageView myVipIv;
	/**
	 * switchMyInfoOrUnbind shows one of these two containers and hides the other, based on the
	 * login state.
	 */
	private View mHasLoginView;
	private View mUnbindView;

	private TabPageIndicator mTabIndicator;
	private ViewPager mViewPager;

	/**
	 * Pagers are stored in tab order so onResume can forward to each one; this stays null until
	 * initView has run.
	 */
	private ArrayList<IPager> mPagers;
	/**
	 * These are held as fields so loadData can reload them, while the order component is created
	 * inline and keeps no reference here.
	 */
	private SendRecordListComponet mSendRecordComponet;
	private ReceiveRecordListComponet mReceiveRecordComponet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * This is bound to the bind prompt's button; the login outcome is picked up on the next
	 * onResume, which checks isLogin again.
	 */
	private View.OnClickListener toBindListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityJumper.startLoginActivity(HomeMyFragment.this);
		}
	};

	private View.OnClickListener toMyInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			EventLogUtil.onEvent("click_userinfo");
			ActivityJumper.startMineInfoActivity(HomeMyFragment.this);
		}
	};

	private View.OnClickListener toSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ActivityJumper.startSetting(HomeMyFragment.this);
		}
	};
	/**
	 * 拦截点击，不做处理
	 */
	private View.OnClickListener ignoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

		}
	};

	private void initView() {
		initHasLoginView();
		initUnBindView();
		mViewPager = (ViewPager)getView().findViewById(R.id.view_pager);
		mTabIndicator = (TabPageIndicator)getView().findViewById(R.id.vp_indicator);

		// This is the settings icon of the logged-in header; the bind prompt has its own settings
		// icon (setting2) with the same target.
		getView().findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityJumper.startSetting(HomeMyFragment.this);
			}
		});

		getView().findViewById(R.id.my_to_mv).setOnClickListener(onToMyMvListener);

		// This must come before the pages are built, since SendRecordPage and ReceiveRecordPage
		// take these components.
		initialComponet();

		ArrayList<View> mVpViews = new ArrayList<View>();
		mPagers = new ArrayList<IPager>();

		IPager sendPager = new SendRecordPage(mSendRecordComponet);
		mPagers.add(sendPager);
		// All three pages inflate the same layout, and each view lands at the same index as its
		// pager in mPagers.
		mVpViews.add(sendPager.onCreateView(getActivity(), R.layout.pager_pullreflist_add_tips));

		IPager receivePager = new ReceiveRecordPage(mReceiveRecordComponet);
		mPagers.add(receivePager);
		mVpViews.add(receivePager.onCreateView(getActivity(), R.layout.pager_pullreflist_add_tips));

		IPager orderPager = new MyOrderAnchorPage(new MyOrderAnchorListComponet());
		mPagers.add(orderPager);
		mVpViews.add(orderPager.onCreateView(getActivity(), R.layout.pager_pullreflist_add_tips));

		// Titles are given in the same order the views were added: index 0 is the sent page, index
		// 1 the received page, index 2 the custom orders.
		ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(getActivity(), mVpViews, "我送出的", "我收到的", "我的定制");
		mViewPager.setAdapter(mPagerAdapter);
		// setViewPager reads the pager's adapter, so the adapter has to be set first.
		mTabIndicator.setViewPager(mViewPager);

		// The listener is registered on the indicator, which forwards the page changes it receives
		// from the pager.
		mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {

				// The label comes from a two-way test: index 0 logs the first title, and any other
				// index logs the second.
				EventLogUtil.onEvent("switchpage_my", "page", i == 0? "我送出的": "我收到的");
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		// This is the first load; switchMyInfoOrUnbind in onResume loads again when logged in, so
		// a logged-in user triggers two reloads on first display.
		loadData();
	}

	private void initUnBindView() {
		mUnbindView = getView().findViewById(R.id.need_login_ly);
		// The empty listener makes the overlay clickable, so taps on it do not fall through to the
		// views beneath.
		mUnbindView.setOnClickListener(ignoreClickListener);
		getView().findViewById(R.id.to_bind_ly).setOnClickListener(toBindListener);
		ImageView settingIcon2 = (ImageView) getView().findViewById(R.id.setting2);
		// Boolean.valueOf is true only for "true" in any letter case, so a null or any other value
		// selects the "off" icon.
		String switchConfig = CommonConfig.getConfig("APPTRIAL_open");
		settingIcon2.setImageResource(Boolean.valueOf(switchConfig) ? R.drawable.my_icon_setting : R.drawable.my_icon_setting_off);
		settingIcon2.setOnClickListener(toSettingListener);
	}

	private void initHasLoginView() {
		mHasLoginView = getView().findViewById(R.id.has_login_ly);
		getView().findViewById(R.id.layout_myinfo).setOnClickListener(toMyInfoListener);
		myHeaderIcon = (RoundedImageView) getView().findViewById(R.id.iv_myicon);
		myNameTv = (TextView) getView().findViewById(R.id.tv_myname);
		myBirthTv = (TextView) getView().findViewById(R.id.tv_birth);
		myPhoneTv = (TextView) getView().findViewById(R.id.tv_myphone);
		myVipIv = (ImageView) getView().findViewById(R.id.vip_icon);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is checked on every resume, so returning from another activity shows the current
		// login state and data.
		switchMyInfoOrUnbind(UserCenter.gloablInstance().isLogin());
		// mPagers is null until initView has run.
		if (mPagers != null) {
			for (IPager pager : mPagers) {
				pager.onResume();
			}
		}

		// The badge is first painted from the cached orderStatus in setVipIcon, then repainted
		// when this query answers.
		queryOrderStatus();
	}

	private void switchMyInfoOrUnbind(boolean isLogin) {
		if (!isLogin) {
			mHasLoginView.setVisibility(View.GONE);
			mUnbindView.setVisibility(View.VISIBLE);
		} else {
			mHasLoginView.setVisibility(View.VISIBLE);
			mUnbindView.setVisibility(View.GONE);
			if (UserCenter.gloablInstance().isLogin()) {
				String phoneNumber = UserCenter.gloablInstance().getBindCaller();
				myPhoneTv.setText(phoneNumber);
				updateBirthdayInfo();
			}
			myNameTv.setText(UserCenter.gloablInstance().getNickName());
			setPhoto(UserCenter.gloablInstance().getHeadIcon(), myHeaderIcon);

			setVipIcon();

			// The record lists reload every time the logged-in view is shown.
			loadData();
		}
	}

	/**
	 * The birthday is parsed as yyyyMMdd. A birthtype of "2" shows the lunar equivalent with a
	 * lunar icon, while any other value, including null, shows the solar date as yyyy-MM-dd.
	 */
	private void updateBirthdayInfo() {
		UserInfo user = UserCenter.gloablInstance().getUserInfo();
		LunarSolarConverter.Solar solar = LunarSolarUtil.stringToSolar(user.birthday, "yyyyMMdd");
		if("2".equals(user.birthtype)) {
			LunarSolarConverter.Lunar lunar = LunarSolarUtil.SolarToLunar(solar);
			myBirthTv.setText(LunarSolarUtil.dateLunarFormat(LunarSolarUtil.lunarToString(lunar,""),"yyyyMMdd"));
			myBirthTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lunar_icon, 0, 0, 0);
		} else {
			myBirthTv.setText(DateUtil.formatStrToStr(LunarSolarUtil.solarToString(solar,""),"yyyy-MM-dd"));
			myBirthTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solar_icon, 0, 0, 0);
		}
	}

	/**
	 * 设置头像
	 */
	private boolean setPhoto(String photoUri, ImageView personIcon) {
		// This returns false without loading anything once the fragment is detached from its
		// activity.
		if (getActivity() == null) {
			return false;
		}
		if (!StringUtil.isEmpty(photoUri) && personIcon != null) {
			if (photoUri.startsWith("/")) {
				File photoFile = new File(photoUri);
				if (photoFile.exists()) {
					ImageLoader.getInstance().displayImage("file://" + photoUri, personIcon);
				}

			} else {
				ImageLoader.getInstance().displayImage(photoUri, personIcon, DisplayImageOptions.createSimple());
			}
		}

		return true;
	}

	private void initialComponet() {
		mSendRecordComponet = new SendRecordListComponet();
		mReceiveRecordComponet = new ReceiveRecordListComponet();
	}


	private View.OnClickListener onToMyMvListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			EventLogUtil.onEvent("click_mymv", "from", "我的");
			ActivityJumper.startMyMvWork(HomeMyFragment.this);
		}
	};

	private void loadData() {
		if (UserCenter.gloablInstance().isLogin()) {
			// Only the two record lists reload here; the order page's component is not reloaded by
			// this method.
			mSendRecordComponet.reload();
			mReceiveRecordComponet.reload();
		}
	}

	private void setVipIcon() {
		// With fee_switch off the badge is hidden whatever the order status is.
		boolean isShow = Boolean.valueOf(CommonConfig.getConfig("fee_switch"));
		if (!isShow) {
			myVipIv.setVisibility(View.GONE);
		} else {
			myVipIv.setVisibility(View.VISIBLE);
			String orderStatus = UserCenter.gloablInstance().getUserInfo().orderStatus;
			// A blank or "0" status draws the dark badge, and any other value, for example "1",
			// draws the bright one.
			if (StringUtil.isBlank(orderStatus) || StringUtil.equals("0", orderStatus)) {
				myVipIv.setImageResource(R.drawable.vip_dark);
			} else {
				myVipIv.setImageResource(R.drawable.vip_bright);
			}
		}
	}

	public void queryOrderStatus() {
		// The query is skipped when logged out or when the fee switch is off, and in those cases
		// the callback is not registered.
		boolean isShow = Boolean.valueOf(CommonConfig.getConfig("fee_switch"));
		if (!UserCenter.gloablInstance().isLogin() || !isShow) {
			return;
		}
		// The callback is registered before the query so the result is delivered to this fragment.
		UserCenter.gloablInstance().setIFeeQueryCallBack(mFeeQueryCallBack);
		UserCenter.gloablInstance().queryOrderStatus(getActivity(), false, "");
	}

	private UserCenter.IFeeQueryCallBack mFeeQueryCallBack = new UserCenter.IFeeQueryCallBack() {

		@Override
		public void feeQueryResult(final int errorCode, boolean isPay, String errorMsg) {

			// The badge is repainted on success and also on a failure with a blank message. For
			// example, errorCode 3 with "" updates silently, while errorCode 3 with text shows a
			// warning toast and leaves the badge as it is. The getActivity check stops the badge
			// being touched after detach.
			if (errorCode == 0 || !StringUtil.isNotBlank(errorMsg)) {
				if (getActivity() != null) {
					setVipIcon();
				}
			} else {
				ToastFactory.showWarnToast(errorMsg);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login only the badge is refreshed here; the header and lists are
		// refreshed by onResume.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case AppDefine.RequestCode.request_login:
					if (UserCenter.gloablInstance().isLogin()) {
						setVipIcon();
					}
					break;
			}
		}
	}
}
