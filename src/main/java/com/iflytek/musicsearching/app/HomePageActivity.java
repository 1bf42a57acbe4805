/*
 * Hosts the three home tabs (search, "点歌", my) as fragments in one container, switching them by
 * hiding the current one and showing or adding the chosen one from a lazily built per-tab map.
 * Intent actions steer it: one selects the "my" tab both at creation and in onNewIntent, others
 * open push content, the birthday list, or exit the app. A first-start splash pager and an MV
 * popup are overlays on top of the tabs, and the back key dismisses these before the two-press
 * exit. onCreate starts app-wide components and onDestroy releases the contact component.
 */
package com.iflytek.musicsearching.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.SplashImgPagerAdapter;
import com.iflytek.musicsearching.app.fragment.BaseFragment;
import com.iflytek.musicsearching.app.fragment.HomeDianGeFragment;
import com.iflytek.musicsearching.app.fragment.HomeMyFragment;
import com.iflytek.musicsearching.app.fragment.HomeSearchFragment;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.common.StartUpConfig;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.pushmsg.PushMessageManager;
import com.iflytek.musicsearching.upgrade.RunConfigMgr;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.HashMap;

/**
 * 主页.
 */

public class HomePageActivity extends BaseActivity {

	private RadioGroup radioGroup;

	/**
	 * Fragment currently visible; switchFragment hides it before showing another and skips work
	 * when the same tab is chosen again, and onBackPressed offers the back key to it first.
	 */
	private Fragment currentFragment;

	/**
	 * Number of back presses in the current two-second window; tryExit increments it and a delayed
	 * runnable resets it to 0.
	 */
	private int backPressCount = 0;

	private Handler handler = new Handler();

	/**
	 * One fragment instance per tab id, created on first lookup and reused, so switching tabs only
	 * hides and shows them instead of recreating them.
	 */
	private HashMap<Integer, Fragment> fragmentHashMap;

	private View mVideoStubLayout;
	private View mVideoDialogView;
	private View mVideoDialogBgView;
	/**
	 * Set when the popup fade-out starts, so a back press during the animation does not start a
	 * second hide and falls through to tryExit instead.
	 */
	private boolean mVideoStubWillGone;

	private ViewStub mSplashLayout;
	private ViewPager mSplashPager;
	private SplashImgPagerAdapter mSplashPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved state is not handed to the superclass; the bundle is still passed to
		// initFristStartUpApp to decide on the splash pager.
		super.onCreate(null);
		setContentView(R.layout.activity_homepage);

		// Must run before the action check, because it assigns radioGroup and adds the default
		// tab; checking the "my" tab afterwards fires the listener, which hides "点歌" and adds the
		// "my" fragment.
		initialTabs();
		if ("com.iflytek.item.action.HomeMyPageAction".equals(getIntent().getAction())) {
			radioGroup.check(R.id.homepage_tab_my);
		}
		initialApp();
		initialPushIfNeed();
		initBirthListIfNeed();

		initFristStartUpApp(savedInstanceState);

	}

	private void initFristStartUpApp(Bundle savedInstanceState) {
		// The splash is only shown on a fresh launch, so a recreated activity with saved state
		// never shows it again even if the first-start flag is still set.
		if (savedInstanceState == null && StartUpConfig.isFristStartUpApp()) {
			initSplashPager();
		}

	}

	private void initMvPopup() {
		ViewStub stub = (ViewStub) findViewById(R.id.video_stub);
		if (stub != null) {
			stub.setVisibility(View.VISIBLE);

			mVideoStubLayout = findViewById(R.id.video_stub_layout);
			mVideoDialogView = findViewById(R.id.video_dialog_view);
			mVideoDialogBgView = findViewById(R.id.video_dialog_bg_view);
			ImageView videoImg = (ImageView) mVideoStubLayout
					.findViewById(R.id.video_dialog_img);
			ImageView videoClose = (ImageView) mVideoStubLayout
					.findViewById(R.id.video_dialog_close);

			videoImg.setOnClickListener(mVideoClickListener);
			videoClose.setOnClickListener(mVideoClickListener);

			String url = CommonConfig.getConfig("mv_popup_pic_url");
			File imgFile = null;
			if (StringUtil.isNotBlank(url)) {
				imgFile = ImageLoader.getInstance().getDiskCache().get(url);
			}

			if (imgFile == null || !imgFile.exists() || imgFile.length() <= 0) {
				imgFile = FilePath.getSdAssetsFile("drawable",
						"video_dialog_img.png");
			}

			setVideoNativePic(imgFile, videoImg);

			setVideoStubShow();
		}

	}

	private void setVideoNativePic(File file, ImageView target) {
		if (target == null) {
			mVideoStubLayout.setVisibility(View.GONE);
		} else if (file != null && file.exists() && file.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY).build();
			String uri = ImageDownloader.Scheme.FILE.wrap(file.getAbsolutePath());
			ImageLoader.getInstance().displayImage(uri, target, options);
		} else {
			mVideoStubLayout.setVisibility(View.GONE);
		}
	}

	private void initSplashPager() {
		mSplashLayout = (ViewStub) findViewById(R.id.splash_stub);
		// Making the ViewStub visible inflates its layout, so the pager can only be looked up
		// after this line.
		mSplashLayout.setVisibility(View.VISIBLE);
		mSplashPager = (ViewPager) findViewById(R.id.splash_pager);
		mSplashPagerAdapter = new SplashImgPagerAdapter(this);
		mSplashPagerAdapter.setOnClickSplashListener(mClickSpashListener);
		mSplashPager.setAdapter(mSplashPagerAdapter);

	}

	private void initialPushIfNeed() {
		// Matched ignoring case, unlike the exact match used for the "my" tab action.
		if (StringUtil.equalsIgnoreCase("com.iflytek.item.action.HomeMyPageAction.Push", getIntent()
				.getAction())) {
			PushMessageManager.openPush(HomePageActivity.this, getIntent());
		}

	}

	private void initBirthListIfNeed() {
		if (StringUtil.equalsIgnoreCase("com.iflytek.item.action.BirthAlarmStatusClick", getIntent()
				.getAction())) {
			ActivityJumper.startBirthListActivity(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// Handles actions delivered to an existing instance; any other action is ignored here.
		if ("com.iflytek.item.action.HomeMyPageAction".equals(action)) {
			radioGroup.check(R.id.homepage_tab_my);
		} else if ("com.iflytek.item.action.ExitAction".equals(action)) {
			finish();
			exitApp();
		}
	}

	private View.OnClickListener mVideoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.video_dialog_img:
				EventLogUtil.onEvent("click_mv_dialog");
				ActivityJumper.startMvTemplate(HomePageActivity.this);
				mVideoStubLayout.setVisibility(View.GONE);
				break;
			case R.id.video_dialog_close:
				setVideoStubHide();
				break;
			default:
				break;
			}
		}
	};

	private void setVideoStubHide() {
		if (mVideoDialogBgView == null || mVideoDialogView == null) {
			return;
		}

		// Set before the animations start so onBackPressed can tell the popup is already leaving.
		mVideoStubWillGone = true;
		Animation alphaOut = AnimationUtils.loadAnimation(this,
				R.anim.share_alpha_anim_out);
		alphaOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (mVideoStubLayout != null
						&& mVideoStubLayout.getVisibility() == View.VISIBLE) {
					mVideoStubLayout.setVisibility(View.GONE);
				}
			}
		});
		mVideoDialogBgView.startAnimation(alphaOut);

		Animation scaleOut = AnimationUtils.loadAnimation(this,
				R.anim.video_tip_scale_out);
		mVideoDialogView.startAnimation(scaleOut);
	}

	private void setVideoStubShow() {
		if (mVideoDialogBgView == null || mVideoDialogView == null) {
			return;
		}

		Animation alphaIn = AnimationUtils.loadAnimation(this,
				R.anim.share_alpha_anim_in);
		mVideoDialogBgView.startAnimation(alphaIn);

		Animation scaleIn = AnimationUtils.loadAnimation(this,
				R.anim.video_tip_scale_in);
		mVideoDialogView.startAnimation(scaleIn);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any playback in the global player stops whenever this page leaves the foreground,
		// whichever tab is shown.
		PlayerCenter.gloablInstance().pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uninitialApp();
	}

	private void initialTabs() {
		radioGroup = (RadioGroup) findViewById(R.id.homepage_tabs);
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Fires for user taps and for programmatic radioGroup.check calls alike.
						switchFragment(checkedId);
					}
				});
		// 默认显示“点歌”
		switchFragment(R.id.homepage_tab_diange);
	}

	private void switchFragment(int checkedId) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment jumpFragment = getInstanceById(checkedId);
		// Re-selecting the shown tab does nothing: no event log, no transaction, no refresh.
		if (currentFragment != jumpFragment) {
			collectEventLog(jumpFragment);// 采集切换到的页面为前台的情况
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}

			// A fragment added earlier is only shown again, so its views and state survive; only
			// in this branch is it refreshed, because a newly added fragment does its own setup.
			if (jumpFragment.isAdded()) {
				ft.show(jumpFragment);
				refreshFragment(jumpFragment); // 添加好跳转的fragment后，可对该fragment做进一步的处理
			} else {
				ft.add(R.id.homepage_content, jumpFragment);
			}
			// Commits even after state has been saved, so a tab switch from onNewIntent cannot
			// throw; the switch may then be lost if the activity is recreated.
			ft.commitAllowingStateLoss();
			// Updated as soon as the transaction is queued, so the next switch hides this
			// fragment.
			currentFragment = jumpFragment;
		}
	}

	private void refreshFragment(Fragment jumpFragment) {
		if (jumpFragment instanceof HomeMyFragment) {
			((HomeMyFragment) jumpFragment).queryOrderStatus();
		}
	}

	private void collectEventLog(Fragment jumpFragment) {
		if (jumpFragment instanceof HomeSearchFragment) {
			EventLogUtil.onEvent("switchpage_home", "page",
					"搜索");
		} else if (jumpFragment instanceof HomeDianGeFragment) {
			EventLogUtil.onEvent("switchpage_home", "page",
					"点歌");
		} else if (jumpFragment instanceof HomeMyFragment) {
			EventLogUtil.onEvent("switchpage_home", "page",
					"我的");
		}
	}

	private Fragment getInstanceById(int checkedId) {
		// All three fragments are created together on the first call, whichever tab was asked for.
		if (fragmentHashMap == null) {
			fragmentHashMap = new HashMap<Integer, Fragment>();
			fragmentHashMap.put(R.id.homepage_tab_search,
					HomeSearchFragment.newInstance());
			fragmentHashMap.put(R.id.homepage_tab_diange,
					HomeDianGeFragment.newInstance());
			fragmentHashMap
					.put(R.id.homepage_tab_my, HomeMyFragment.newInstance());
		}
		return fragmentHashMap.get(checkedId);
	}

	@Override
	public void onBackPressed() {
		// The shown fragment gets the key first; only if it is not a BaseFragment or its
		// onBackPress returns false do the overlays and exit logic run.
		if (!(currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment)
				.onBackPress())) {
			// Order of dismissal: splash pager, then MV popup, then exit; each back press handles
			// only the first visible one.
			if (mSplashPager != null && mSplashPager.getVisibility() == View.VISIBLE) {
				mSplashPager.setVisibility(View.GONE);
				mSplashLayout.setVisibility(View.GONE);
			} else if (mVideoStubLayout != null
					&& mVideoStubLayout.getVisibility() == View.VISIBLE
					&& !mVideoStubWillGone) {
				setVideoStubHide();
			} else {
				// Nothing left to close, so the press counts toward exiting.
				tryExit();
			}
		}
	}

	private void tryExit() {
		backPressCount++;
		// Example: first press makes the count 1, shows the toast and schedules a reset after 2000
		// ms; a second press before the reset makes it 2, which exits.
		if (backPressCount > 1) {
			exitApp();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The reset also uploads the event log, so the upload happens after a single
					// press that is not followed by a second one.
					backPressCount = 0;
					EventLogUtil.upload();
				}
			}, 2000);
			Toast.makeText(this, "再按一次退出到桌面", Toast.LENGTH_SHORT).show();
		}
	}

	private void initialApp() {
		// App-wide services are started from this activity rather than from the application class.
		PushMessageManager.initialPushService();
		ContactComponet.getInstance().init();

		RunConfigMgr.getInstance().requestRunConfig();

		NetWorkWatcher.getInstance().initial(this);

		BirthComponet.globalInstance().syncRemoteBirthInfo(5);
	}

	private void uninitialApp() {
		// Pairs with the init call in initialApp; the contact component lives only as long as this
		// activity.
		ContactComponet.getInstance().release();
	}

	private SplashImgPagerAdapter.OnClickSplashListener mClickSpashListener = new SplashImgPagerAdapter.OnClickSplashListener() {

		@Override
		public void OnClickSplash() {
			// Hiding the stub too hides its inflated layout, since a ViewStub applies visibility
			// to the view it inflated.
			mSplashPager.setVisibility(View.GONE);
			mSplashLayout.setVisibility(View.GONE);

		}
	};

}
