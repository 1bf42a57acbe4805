/*
 * Shows the user's own MV works in a pull-to-refresh list, backed by an MVInfoComponet that
 * reloads, pages, removes, retries and updates entries and reports each result through the
 * listener fields below. onActivityCreated connects the component to an MVWorkAdapter and starts
 * the first load, and the load callback then switches between the loading, failure, empty and list
 * states. The adapter raises share and play requests. A share request opens the ShareMvView and
 * stores the work in mShareMvInfo; choosing a platform shows a waiting dialog and passes the text
 * to that platform, which reports back through mShareHandleInterface. A play request opens a
 * single-player overlay from a ViewStub; while it is visible, the back and delete buttons do
 * nothing and the back key closes it.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.MVWorkAdapter;
import com.iflytek.musicsearching.app.adapter.MVWorkAdapter.OnPlayInViewListener;
import com.iflytek.musicsearching.app.adapter.MVWorkAdapter.OnSendWorkListener;
import com.iflytek.musicsearching.app.adapter.ShareMvPlatformAdapter;
import com.iflytek.musicsearching.app.adapter.ShareMvPlatformAdapter.PrepareShareListener;
import com.iflytek.musicsearching.app.pages.SingleMvPlayerSurfacePage;
import com.iflytek.musicsearching.app.pages.SingleMvPlayerSurfacePage.OnDissmissListener;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ShareMvView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager.IEntitiesLoadListener;
import com.iflytek.musicsearching.componet.IEntitiesManager.IEntitiesRemoveListener;
import com.iflytek.musicsearching.componet.MVInfoComponet;
import com.iflytek.musicsearching.componet.MVInfoComponet.OnRetryAddListener;
import com.iflytek.musicsearching.componet.MVInfoComponet.OnUpdateListener;
import com.iflytek.musicsearching.componet.model.MVInfo;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.musicsearching.share.QQShare;
import com.iflytek.musicsearching.share.QzoneShare;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.ShareInteface;
import com.iflytek.musicsearching.share.SinaWeiboShare;
import com.iflytek.musicsearching.share.WeiXinCircleShare;
import com.iflytek.musicsearching.share.WeiXinShare;
import com.iflytek.musicsearching.util.EmojiFilter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 我的MV制作模块.
 * 
 */
public class MyMvWorkFragment extends BaseFragment {
	@ViewInject(R.id.video_list_view)
	private PullToRefreshListView mPullToRefreshListView;
	@ViewInject(R.id.btn_back)
	private ImageView mBackBtn;

	@ViewInject(R.id.btn_right)
	private ImageView mDeleteBtn;

	@ViewInject(R.id.item_empty_layout)
	private View mEmptyItemLayout;

	/**
	 * Loading wrapper. After a failed load with no rows it is hidden and mLoadNoneView is shown in
	 * its place.
	 */
	@ViewInject(R.id.loading_state_layout)
	private View mLoadingView;

	@ViewInject(R.id.warning_state_layout)
	private View mLoadNoneView;

	@ViewInject(R.id.warning_refresh_button)
	private Button mLoadButton;

	@ViewInject(R.id.loading)
	private View mLoadLayout;

	@ViewInject(R.id.share_mv_view)
	private ShareMvView mShareMvView;

	/**
	 * Looked up in the activity on the first play request and null until then. The back and delete
	 * handlers treat null as meaning no overlay is open.
	 */
	private ViewStub mSinglePlayViewStub;

	/**
	 * Holds a fresh player page for each play request. The fragment checks its visibility to tell
	 * whether the overlay is open.
	 */
	private FrameLayout mSinglePlayView;

	private MVWorkAdapter mMVModelsAdapter;

	/**
	 * Created again on every platform choice. It is dismissed when sharing starts or fails.
	 */
	private Dialog mShareWaitingDialog;

	/**
	 * Set when the adapter asks to share a work. It is read by the platform callback and by the
	 * completion log, and it is not cleared after sharing.
	 */
	private MVInfo mShareMvInfo;

	/**
	 * Title of the last chosen platform, used in the dialog text, the success toast and the event
	 * log. It stays empty until a platform is chosen.
	 */
	private String mPlatformStr = "";

	private MVInfoComponet mMVInfoComponet;

	/**
	 * The arguments are read by initToastIfNeed through getArguments(), so a Bundle must be passed
	 * here.
	 */
	public static Fragment newInstance(Bundle args) {
		Fragment fragment = new MyMvWorkFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_my_mv_work, container, false);
		// Binds the @ViewInject fields and the @OnClick handlers to this root view. This must run
		// before any of them is used.
		ViewUtils.inject(MyMvWorkFragment.this, rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		initComponet();
		// 如果上一级有启动来源，显示toast
		initToastIfNeed(savedInstanceState);
	}

	/**
	 * Shows the wait toast only on a fresh start: with no saved state, so it does not repeat after
	 * recreation. It also requires the action extra to match the make action and an MVInfo with a
	 * non-blank waitmin. For example, waitmin "5" produces a toast saying the work needs 5
	 * minutes.
	 */
	private void initToastIfNeed(Bundle savedInstanceState) {
		if (savedInstanceState == null
				&& StringUtil.equalsIgnoreCase(getArguments().getString("AppDefine.IntentExtra.INTENT_ACTION"),
						"com.iflytek.item.action.MyMvWorkFromMake") && getArguments().getSerializable("AppDefine.IntentExtra.MVINFO_FROM_MAKE") != null) {
			MVInfo mvInfo = (MVInfo) getArguments().getSerializable("AppDefine.IntentExtra.MVINFO_FROM_MAKE");
			if (mvInfo != null && StringUtil.isNotBlank(mvInfo.waitmin)) {
				ToastFactory.showLongSuccessInRectangleToast("欧了，合成需等待" + mvInfo.waitmin + "分钟");
			}
		}
	}

	/**
	 * Order matters here. The listeners are set on the component before startLoad calls reload, so
	 * the first result reaches mModelLoadListener, and the adapter is attached before the list can
	 * be filled.
	 */
	private void initComponet() {
		mMVInfoComponet = new MVInfoComponet();
		mMVInfoComponet.setLoadListener(mModelLoadListener);
		mMVInfoComponet.setRemoveListener(mRemoveListener);
		mMVInfoComponet.setOnRetryAddListener(mRetryListener);
		mMVInfoComponet.setOnUpdateListener(mOnUpdateListener);

		mMVModelsAdapter = new MVWorkAdapter(getActivity(), mMVInfoComponet);
		mMVModelsAdapter.setOnSendWorkListener(mMadeMvListener);
		mMVModelsAdapter.setOnPlayInSingleView(mOnPlayInViewListener);
		mPullToRefreshListView.setAdapter(mMVModelsAdapter);
		mPullToRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullToRefreshListView.setOnPullEventListener(mOnPullEventListener);
		mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);

		mPullToRefreshListView.setOnScrollListener(mScrollListener);

		startLoad();

		// 分享的初始化
		ShareMvPlatformAdapter adapter = new ShareMvPlatformAdapter(getActivity(), new WeiXinShare(mShareHandleInterface),
				new WeiXinCircleShare(mShareHandleInterface), new QQShare(getActivity(), mShareHandleInterface),
				new QzoneShare(getActivity(), mShareHandleInterface), new SinaWeiboShare(getActivity(),
						mShareHandleInterface));
		// All five platforms report back through the same mShareHandleInterface. The adapter
		// reports which platform was picked through mPrepareShareListener.
		adapter.setOnPrepareShareListener(mPrepareShareListener);
		mShareMvView.setPlatformAdapter(adapter);
	}

	@OnClick(R.id.btn_back)
	private void OnClickBack(View view) {
		// Does nothing while the single-player overlay is visible; the overlay closes through the
		// back key or its own dismiss control.
		if (mSinglePlayView == null || mSinglePlayView.getVisibility() != View.VISIBLE ) {
			EventLogUtil.onEvent("click_mymv_back");
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	@OnClick(R.id.opreate_button)
	private void OnClickOpreate(View view) {
		// Finishes the host activity, then starts the MV template screen from this fragment.
		if (getActivity() != null) {
			getActivity().finish();
		}
		ActivityJumper.startMvTemplate(this);
	}

	@OnClick(R.id.btn_right)
	private void OnClickDelete(View view) {
		if (mSinglePlayView == null || mSinglePlayView.getVisibility() != View.VISIBLE ) {
			// swtichDeleteModel toggles the adapter's delete mode and returns the new mode. True
			// shows the cancel icon, and false restores the delete icon.
			if (mMVModelsAdapter.swtichDeleteModel()) {
				mDeleteBtn.setImageResource(R.drawable.mv_cancel_btn);
			} else {
				mDeleteBtn.setImageResource(R.drawable.mv_delete_btn);
			}
		}
	}

	@OnClick(R.id.warning_refresh_button)
	private void onClick(View v) {
		// Retry button on the failure view; it repeats the initial load.
		startLoad();
	}

	/**
	 * Shows the loading views and hides the failure warning. mModelLoadListener.onLoad changes
	 * them again when the component reports a result.
	 */
	private void startLoad() {
		mMVInfoComponet.reload();
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadLayout.setVisibility(View.VISIBLE);
		mLoadNoneView.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		// Pauses the shared global player along with the fragment.
		MvPlayerCenter.gloablInstance().pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		MvPlayerCenter.gloablInstance().stop();
		super.onDestroy();
	}

	@Override
	public boolean onBackPress() {
		EventLogUtil.onEvent("click_mymv_back");
		if (mShareMvView != null && mShareMvView.getVisibility() == View.VISIBLE) {
			mShareMvView.startAnimationOut();
			return true;
		}
		
		if (mSinglePlayView != null && mSinglePlayView.getVisibility() == View.VISIBLE ) {
			MvPlayerCenter.gloablInstance().stop();
			mSinglePlayViewStub.setVisibility(View.GONE);
			return true ;
		}
		
		return super.onBackPress();
	}

	// 分享结果回调
	private ShareHandleInterface mShareHandleInterface = new ShareHandleInterface() {
		@Override
		public void shareStart() {
			if (mShareWaitingDialog != null && mShareWaitingDialog.isShowing()) {
				mShareWaitingDialog.dismiss();
			}
		}

		@Override
		public void shareError(String errorMsg) {
			if (StringUtil.isNotBlank(errorMsg)) {
				ToastFactory.showWarnToast(errorMsg);
			}
			if (mShareWaitingDialog != null && mShareWaitingDialog.isShowing()) {
				mShareWaitingDialog.dismiss();
			}
		}

		@Override
		public void shareComplete() {
			if (mShareMvInfo != null) {
				EventLogUtil.onEvent("share_mv_callback", "mvid", StringUtil.defaultString(mShareMvInfo.mvid), "name",
						StringUtil.defaultString(mShareMvInfo.name), "mplatformstr",
						StringUtil.defaultString(mPlatformStr));
			}
			if (isVisible()) {
				ToastFactory.showSuccess(mPlatformStr + "分享成功");
			}
		}
	};

	// 选择分享平台后的回调
	private PrepareShareListener mPrepareShareListener = new PrepareShareListener() {
		@Override
		public void onPrepareShare(ShareInteface platform) {
			if (platform != null) {
				mPlatformStr = platform.getTitle();
				mShareWaitingDialog = DialogFactory.createLoadingDlg(getActivity(),
						String.format(getString(R.string.share_waiting_dialog_tip), mPlatformStr), true);
				if (mShareMvInfo != null) {
					String nickName = mShareMvView.getNickName();
					// A nickname containing emoji is refused with a warning, and nothing is sent
					// or shown as waiting.
					if (EmojiFilter.containsEmoji(nickName)) {
						ToastFactory.showWarnToast("暂不支持特殊表情符号");
					} else {
						if (mShareWaitingDialog != null) {
							mShareWaitingDialog.show();
						}
						String shareTitle = mShareMvInfo.name;
						// The description is the nickname, or "我" when it is blank, followed by
						// sharedesc. For example, nickname "abc" with sharedesc "的MV" gives
						// "abc的MV".
						platform.onClickShare(shareTitle, StringUtil.isBlank(nickName) ? "我" + mShareMvInfo.sharedesc
								: nickName + mShareMvInfo.sharedesc, mShareMvInfo.sharepicurl, mShareMvInfo.mvid,
								mShareMvView.getNickName());
					}
				}
			}
		}
	};

	private IEntitiesLoadListener mModelLoadListener = new IEntitiesLoadListener() {
		@Override
		public void onLoad(int errorcode, String errorMsg) {
			mPullToRefreshListView.onRefreshComplete();
			// Pull-up paging is enabled only while the component reports more pages; otherwise
			// only pull-down reload remains.
			if (!mMVInfoComponet.hasMore()) {
				mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
			} else {
				mPullToRefreshListView.setMode(Mode.BOTH);
			}
			mMVModelsAdapter.notifyDataSetChanged();
			// A failure with no rows disables pulling and replaces the spinner with the retry
			// warning. A failure with rows only hides the loading wrapper, so the existing list
			// stays usable.
			if (errorcode != 0) {
				if (mMVModelsAdapter.getCount() == 0) {
					mPullToRefreshListView.setMode(Mode.DISABLED);
					mLoadingView.setVisibility(View.GONE);
					mLoadNoneView.setVisibility(View.VISIBLE);
					mDeleteBtn.setVisibility(View.GONE);
				} else {
					mLoadLayout.setVisibility(View.GONE);
				}
				if (StringUtil.isNotBlank(errorMsg)) {
					ToastFactory.showWarnToast(errorMsg);
				}
			} else {

				// On success, an empty result shows the empty layout and hides the delete button;
				// any rows do the reverse.
				if (mMVModelsAdapter.getCount() == 0) {
					mDeleteBtn.setVisibility(View.GONE);
					mEmptyItemLayout.setVisibility(View.VISIBLE);
				} else {
					mDeleteBtn.setVisibility(View.VISIBLE);
					mEmptyItemLayout.setVisibility(View.GONE);
				}
				mLoadLayout.setVisibility(View.GONE);

			}
		}
	};

	// 重做视频回调监听
	private OnRetryAddListener mRetryListener = new OnRetryAddListener() {
		@Override
		public void OnRetryComplete(int errorCode, String msg) {
			// Refreshes the rows first. The message then appears as a warning on a non-zero code,
			// or as a success toast on 0.
			mMVModelsAdapter.notifyDataSetChanged();
			if (errorCode != 0) {
				if (StringUtil.isNotBlank(msg)) {
					ToastFactory.showWarnToast(msg);
				}
			} else {
				if (StringUtil.isNotBlank(msg)) {
					ToastFactory.showLongSuccessInRectangleToast(msg);
				}
			}
		}
	};

	private OnUpdateListener mOnUpdateListener = new OnUpdateListener() {

		@Override
		public void OnUpdateComplete(int errorCode, String msg, MVInfo info) {
			mMVModelsAdapter.notifyDataSetChanged();
			if (errorCode != 0) {
				if (StringUtil.isNotBlank(msg)) {
					ToastFactory.showWarnToast(msg);
				}
			} else {
				if (info != null) {
					// Status "0" or "3" shows the opreating warning, and "1" shows the success
					// toast; any other status shows no toast.
					if ("0".equals(info.status) || "3".equals(info.status)) {
						ToastFactory.showWarnInRectangleToast(ResourceUtil.getString(R.string.opreating));
					} else if ("1".equals(info.status)) {
						ToastFactory.showSuccessInRectangleToast(ResourceUtil.getString(R.string.opreat_success));
					}
				}
			}
		}
	};
	// 视频删除回调监听
	private IEntitiesRemoveListener<MVInfo> mRemoveListener = new IEntitiesRemoveListener<MVInfo>() {
		@Override
		public void onRemove(MVInfo entityRemoved, String errorMsg) {
			mMVModelsAdapter.notifyDataSetChanged();
			// Closes the dialog that DialogFactory holds, then refreshes the list.
			DialogFactory.dismiss();
			if (StringUtil.isNotBlank(errorMsg)) {
				ToastFactory.showWarnToast(errorMsg);
			}
			// Keeps the list from running short after deletes. When 3 or fewer rows remain and
			// more pages exist, the next page is requested; for example, deleting one of four
			// loaded rows leaves 3 and triggers loadMore.
			if (mMVModelsAdapter.getCount() <= 3 && mMVInfoComponet.hasMore()) {
				mMVInfoComponet.loadMore();
			}
			if (mMVModelsAdapter.getCount() == 0) {
				mDeleteBtn.setVisibility(View.GONE);
				mEmptyItemLayout.setVisibility(View.VISIBLE);
			} else {
				mDeleteBtn.setVisibility(View.VISIBLE);
				mEmptyItemLayout.setVisibility(View.GONE);
			}
		}
	};

	private OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down reloads from the start; pull-up below asks for the next page.
			mMVInfoComponet.reload();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mMVInfoComponet.loadMore();
		}
	};

	private OnScrollListener mScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 不在播放MV，则不用处理
			if (!MvPlayerCenter.gloablInstance().isPlaying()) {
				return;
			}
			// 正在播放的mv已不在可见范围内，则暂停播放
			for (int i = firstVisibleItem - 1; i < firstVisibleItem + visibleItemCount - 1; ++i) {
				if (i >= 0 && i < mMVModelsAdapter.getCount()
						&& mMVModelsAdapter.getItem(i).getMvPlayState().getCurrentState() == MvPlayingState.PLAYING) {
					return;
				}
			}
			// No checked row is in PLAYING state, so the global player is paused.
			MvPlayerCenter.gloablInstance().pause();
		}

	};

	private OnPullEventListener<ListView> mOnPullEventListener = new OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
			// Sets the label to the last reload time for a pull from the top, or to the last
			// loadMore time for a pull from the bottom.
			if (direction == Mode.PULL_FROM_START) {
				mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						PullToRefreshTimeUtil.getRefreshTime(mMVInfoComponet.getLastReloadTime()));
			} else if (direction == Mode.PULL_FROM_END) {
				mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						PullToRefreshTimeUtil.getRefreshTime(mMVInfoComponet.getLastLoadMoreTime()));
			}
		}
	};

	// 分享给好友的监听

	private OnSendWorkListener mMadeMvListener = new OnSendWorkListener() {

		@Override
		public void OnShareToFriends(MVInfo mv) {
			// Opens the share panel and remembers which work to share until a platform is chosen.
			mShareMvView.setVisibility(View.VISIBLE);
			mShareMvInfo = mv;
		}
	};

	// 拉到最底部的回调
	private OnLastItemVisibleListener mOnLastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Reaching the last row also requests the next page, in the same way as pull-up.
			mMVInfoComponet.loadMore();
		}
	};

	// 播放监听
	private OnPlayInViewListener mOnPlayInViewListener = new OnPlayInViewListener() {
		@Override
		public void OnPlayInViewClick(String url) {
			if (mSinglePlayViewStub == null) {
				// Both the stub and the frame are looked up in the activity, not in this
				// fragment's view.
				mSinglePlayViewStub = (ViewStub) getActivity().findViewById(R.id.single_play_stub);
			}
			// The first VISIBLE call inflates the stub. Later calls on the same stub object set
			// the inflated layout's visibility, which is how GONE hides the overlay.
			mSinglePlayViewStub.setVisibility(View.VISIBLE);

			if (mSinglePlayView == null) {
				mSinglePlayView = (FrameLayout) getActivity().findViewById(R.id.single_player_view);
			}
			// Drops any earlier player page, so the overlay holds only the page for this url.
			mSinglePlayView.removeAllViews();
			SingleMvPlayerSurfacePage playPage = new SingleMvPlayerSurfacePage();
			playPage.setOnDissmissListener(new OnDissmissListener() {

				@Override
				public void onClickDissmiss() {
					// Dismissing stops the global player before hiding the overlay, in the same
					// way as the back key.
					MvPlayerCenter.gloablInstance().stop();
					mSinglePlayViewStub.setVisibility(View.GONE);
				}
			});
			mSinglePlayView.addView(playPage.onCreateView(getActivity(), url));
		}
	};
}
