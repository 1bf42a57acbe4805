/*
 * Lists MV templates in a pull-to-refresh list backed by an MVTemplateComponet that pages its data
 * through reload and loadMore. A single load listener updates the pull modes, the adapter and the
 * loading, warning and list states. Tapping a template checks login and then, when
 * CommonConfig.isFee says so, a VIP order query before opening the MV maker. A template can also
 * be previewed in a single-player overlay built from a ViewStub. MvPlayerCenter is shared, so
 * playback is paused on scroll and pause and stopped on destroy, back and dismiss.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.MVTemplateAdapter;
import com.iflytek.musicsearching.app.pages.SingleMvPlayerSurfacePage;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.MVTemplateComponet;
import com.iflytek.musicsearching.componet.model.MVTemplate;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MVTemplateFragment extends BaseFragment {

	public static Fragment newInstance(Bundle arg) {
		MVTemplateFragment video = new MVTemplateFragment();
		return video;
	}

	/**
	 * Holds the loaded templates and the paging state. The adapter reads from it, and the refresh
	 * listeners drive it.
	 */
	private MVTemplateComponet mMVModelsComponet;

	private MVTemplateAdapter mMVModelsAdapter;
	@ViewInject(R.id.video_list_view)
	private PullToRefreshListView mPullToRefreshListView;

	@ViewInject(R.id.loading_state_layout)
	private View mLoadingView;

	@ViewInject(R.id.warning_state_layout)
	private View mLoadNoneView;

	@ViewInject(R.id.loading)
	private View mLoadLayout;

	@ViewInject(R.id.warning_refresh_button)
	private Button mLoadButton;

	@ViewInject(R.id.my_to_mv)
	private TextView mToMyMv;

	/**
	 * Both are looked up lazily from the activity on the first preview and stay null until then.
	 * Several null checks depend on that.
	 */
	private ViewStub mSinglePlayViewStub;
	private FrameLayout mSinglePlayView;

	@ViewInject(R.id.btn_back)
	private ImageView mBackBtn;

	
	private IEntitiesManager.IEntitiesLoadListener mModelLoadListener = new IEntitiesManager.IEntitiesLoadListener() {

		@Override
		public void onLoad(int errorcode, String errorMsg) {
			// The pull indicator is reset first so it stops on every outcome, success or failure.
			mPullToRefreshListView.onRefreshComplete();
			// With no more pages only pull-down is allowed, which also turns off pull-up loadMore;
			// otherwise both directions stay on.
			if (!mMVModelsComponet.hasMore()) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}

			mMVModelsAdapter.notifyDataSetChanged();

			if (errorcode != 0) {

				// The mode set just above is overridden when nothing is loaded. The warning
				// replaces the spinner inside the overlay, and pulling is disabled so only the
				// refresh button can retry. If items already exist, the overlay is hidden instead,
				// and the list stays usable after a failed page.
				if (mMVModelsAdapter.getCount() == 0) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					mLoadingView.setVisibility(View.GONE);
					mLoadNoneView.setVisibility(View.VISIBLE);
				} else {
					mLoadLayout.setVisibility(View.GONE);
				}
				if (StringUtil.isNotBlank(errorMsg)) {
					ToastFactory.showWarnToast(errorMsg);
				}

			} else {
				mLoadLayout.setVisibility(View.GONE);
			}

		}
	};

	private PullToRefreshBase.OnPullEventListener<ListView> mOnPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {

			// The last-updated label follows the pull direction: a pull down shows the time of the
			// last reload, and a pull up shows the time of the last loadMore.
			if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
				mPullToRefreshListView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								PullToRefreshTimeUtil
										.getRefreshTime(mMVModelsComponet
												.getLastReloadTime()));

			} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
				mPullToRefreshListView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								PullToRefreshTimeUtil
										.getRefreshTime(mMVModelsComponet
												.getLastLoadMoreTime()));

			}
		}
	};
	private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			mMVModelsComponet.reload();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			mMVModelsComponet.loadMore();
		}
	};
	private UserCenter.IFeeQueryCallBack mFeeQueryCallBack = new UserCenter.IFeeQueryCallBack() {

		@Override
		public void feeQueryResult(int returnCode, boolean isVip, String message) {
			// Dismisses the loading dialog that startMakeMv showed before the query.
			DialogFactory.dismiss();

			// The toast branch needs both a nonzero code and a non-blank message. A failure with a
			// blank message falls through to the isVip check, and a non-VIP result opens nothing.
			if (returnCode != 0 && StringUtil.isNotBlank(message)) {
				ToastFactory.showWarnToast(message);
			} else if (isVip) {
				ActivityJumper.startMakeMV(MVTemplateFragment.this, mClickMvTemplate);
			}

		}
	};

	private MVTemplate mClickMvTemplate;
	private MVTemplateAdapter.OnMadeMvListener mMadeMvListener = new MVTemplateAdapter.OnMadeMvListener() {

		@Override
		public void OnMadeMvTemplateClick(MVTemplate template) {

			// The template is kept in a field because the login path only continues later, in
			// onActivityResult, which needs it to call startMakeMv.
			mClickMvTemplate = template;

			if (!UserCenter.gloablInstance().isLogin()) {
				ActivityJumper.startLoginActivity(MVTemplateFragment.this);
			} else {
				startMakeMv();
			}

		}
	};
	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Reaching the last item also requests the next page, just like a pull from the end.
			mMVModelsComponet.loadMore();

		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Pause playback once no visible item is in the playing state
			if (MvPlayerCenter.gloablInstance().isPlaying()) {
				// The loop checks the positions from firstVisibleItem - 1 up to firstVisibleItem +
				// visibleItemCount - 2. Positions outside the adapter are skipped. If any of them is
				// in state 2, playback continues; otherwise it is paused.
				for (int i = firstVisibleItem - 1; i < firstVisibleItem
						+ visibleItemCount - 1; i++) {
					if (i >= 0 && i < mMVModelsAdapter.getCount()) {
						MVTemplate video = mMVModelsAdapter
								.getItem(i);
						// Each template carries its own play state, read here per visible row.
						int state = video.getMvPlayState().getCurrentState();
						if (state == MvPlayingState.PLAYING) {
							return;
						}
					}
				}
				MvPlayerCenter.gloablInstance().pause();
			}
		}
	};
	private MVTemplateAdapter.OnPlayInViewListener mOnPlayInViewListener = new MVTemplateAdapter.OnPlayInViewListener() {

		@Override
		public void OnPlayInViewClick(String url) {
			// The stub is found on the activity, not on this fragment's root view. Making it
			// visible inflates it the first time, and hiding it later through the same reference
			// hides the inflated content.
			if (mSinglePlayViewStub == null) {
				mSinglePlayViewStub = (ViewStub) getActivity().findViewById(
						R.id.single_play_stub);
			}
			mSinglePlayViewStub.setVisibility(View.VISIBLE);

			if (mSinglePlayView == null) {
				mSinglePlayView = (FrameLayout) getActivity().findViewById(
						R.id.single_player_view);
			}

			// Clears any earlier preview page so only one player page sits in the frame.
			mSinglePlayView.removeAllViews();

			SingleMvPlayerSurfacePage playPage = new SingleMvPlayerSurfacePage();
			playPage.setOnDissmissListener(new SingleMvPlayerSurfacePage.OnDissmissListener() {

				@Override
				public void onClickDissmiss() {
					// Dismissing the preview stops the shared player and then hides the overlay.
					MvPlayerCenter.gloablInstance().stop();
					mSinglePlayViewStub.setVisibility(View.GONE);

				}
			});
			mSinglePlayView.addView(playPage.onCreateView(
					MVTemplateFragment.this.getActivity(), url));

		}
	};


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_video_model_layout, container, false);
		// Fills the @ViewInject fields and binds the @OnClick methods. initComponet relies on
		// them, so it runs later in onActivityCreated.
		ViewUtils.inject(this, rootView);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		initComponet();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The link to the user's own MVs is only ever made visible here, when a login is present
		// on resume.
		if(UserCenter.gloablInstance().isLogin()){
			mToMyMv.setVisibility(View.VISIBLE);
		}
	}

	private void initComponet() {

		mMVModelsComponet = new MVTemplateComponet();
		mMVModelsComponet.setLoadListener(mModelLoadListener);
		mMVModelsAdapter = new MVTemplateAdapter(getActivity(), mMVModelsComponet);
		mMVModelsAdapter.setOnMadeMvListener(mMadeMvListener);
		mMVModelsAdapter.setOnPlayInSingleView(mOnPlayInViewListener);
		mPullToRefreshListView.setAdapter(mMVModelsAdapter);
		mPullToRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullToRefreshListView.setOnPullEventListener(mOnPullEventListener);
		mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		mPullToRefreshListView.setOnScrollListener(mScrollListener);

		startLoad();

	}



	@OnClick(R.id.btn_back)
	private void OnClickBack(View v) {
		
		// Back and the my-MV link do nothing while the preview frame reports VISIBLE, so they
		// cannot leave the screen during a preview.
		if(mSinglePlayView == null || mSinglePlayView.getVisibility()!=View.VISIBLE){
			EventLogUtil.onEvent("click_mvtemplate_back");

			getActivity().finish();
		}
		
	}

	protected void startMakeMv() {

		// The template's feestatus is compared with "1" and passed to CommonConfig.isFee. When
		// that returns true, the order query runs and its callback decides the rest; otherwise the
		// maker opens directly.
		if (CommonConfig.isFee("1".equals(mClickMvTemplate.feestatus))) {
			// The callback is registered before the query starts so the result reaches
			// mFeeQueryCallBack.
			UserCenter.gloablInstance().setIFeeQueryCallBack(mFeeQueryCallBack);
			UserCenter.gloablInstance().queryOrderStatus(getActivity(), true,
					"Mv");
			DialogFactory.createLoadingDlg(getActivity(), "", true).show();
		} else {
			ActivityJumper.startMakeMV(MVTemplateFragment.this, mClickMvTemplate);
		}

	}

	@OnClick(R.id.warning_refresh_button)
	private void onClick(View v) {
		startLoad();
	}

	private void startLoad() {

		// Shared by the first load and the warning refresh button. The spinner replaces the
		// warning inside the visible overlay until the load listener decides the next state.
		mMVModelsComponet.reload();
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadLayout.setVisibility(View.VISIBLE);
		mLoadNoneView.setVisibility(View.GONE);
	}
	
		
	
	@OnClick(R.id.my_to_mv) 
	public void onToMyMvClick(View v){
		
		if(mSinglePlayView == null || mSinglePlayView.getVisibility()!=View.VISIBLE){
			EventLogUtil.onEvent("click_mymv", "from", "模板");
			
			ActivityJumper.startMyMvWork(this);
		}
		
	}
	
	
	@Override
	public boolean onBackPress() {
		// The back event is logged on every press, before deciding whether the preview takes the
		// press.
		EventLogUtil.onEvent("click_mvtemplate_back");

		boolean  result;
		// While the preview frame is visible, back hides the overlay stub, stops the player and
		// reports the press as handled.
		if(mSinglePlayView !=null && mSinglePlayView.getVisibility() == View.VISIBLE){
			mSinglePlayViewStub.setVisibility(View.GONE);
			MvPlayerCenter.gloablInstance().stop();
			result = true;
		}else{
			result  = super.onBackPress();
		}
		
		return result;
	}

	@Override
	public void onPause() {
		// The shared player is paused whenever the fragment leaves the foreground, and stopped
		// completely on destroy.
		MvPlayerCenter.gloablInstance().pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MvPlayerCenter.gloablInstance().stop();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Returning from login with RESULT_OK resumes the template click saved in
			// mClickMvTemplate, but only if the user is now logged in.
			case AppDefine.RequestCode.request_login:
				if (UserCenter.gloablInstance().isLogin()) {
					startMakeMv();
				}

				break;

			default:
				break;
			}
		}

	}

}
