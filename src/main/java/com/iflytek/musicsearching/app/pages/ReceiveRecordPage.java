/*
 * Shows a pull-to-refresh list of received song-request records, switching among a loading
 * spinner, a warning panel with a retry button, the list itself and an empty-state tip. The
 * constructor registers load and remove listeners on the IEntitiesManager. onCreateView inflates
 * the layout, binds the adapter, maps pull-down to reload, and maps pull-up or reaching the last
 * row to loadMore. Every finished load or removal goes to updateUi or showError, which pick the
 * visible panel and the list's pull mode from the adapter count and hasMore. onCreateView must run
 * before the manager reports any result, because the callbacks use the views it creates.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.ReceiveRecordPagerAdapter;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.ReceiveRecordEntity;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;

/**
 * 收到的歌的点歌记录界面
 * 
 */
public class ReceiveRecordPage extends IPager {

	/**
	 * 构造方法初始化componet
	 * 
	 * @param componet
	 */
	public ReceiveRecordPage(IEntitiesManager<ReceiveRecordEntity> componet) {
		entitiesManager = componet;
		entitiesManager.setLoadListener(new IEntitiesManager.IEntitiesLoadListener() {

			@Override
			public void onLoad(int errorcode, String errorMsg) {
				// onRefreshComplete runs on success and on failure alike, so the pull header never
				// stays spinning after a result arrives.
				refreshListView.onRefreshComplete();
				// An errorcode of 0 means success; any other value is passed to showError with the
				// manager's message.
				if (errorcode == 0) {
					updateData();
					updateUi();
				}
				else {
					showError(errorMsg);
				}
			}
		});

		entitiesManager.setRemoveListener(new IEntitiesManager.IEntitiesRemoveListener<ReceiveRecordEntity>() {

			@Override
			public void onRemove(ReceiveRecordEntity entityRemoved, String errorMsg) {
				// Closes any dialog opened through DialogFactory before the outcome is shown.
				DialogFactory.dismiss();

				// A null removed entity signals failure; on success the list is redrawn and
				// updateUi checks whether it just became empty.
				if (entityRemoved != null) {
					mAdapter.notifyDataSetChanged();
					updateUi();
				}
				else {
					showError(errorMsg);
				}
			}
		});
	}

	/**
	 * Reaching the last visible row asks for the next page, alongside the pull-up gesture; both
	 * paths call loadMore.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			entitiesManager.loadMore();
		}
	};

	/**
	 * 片面数据
	 */
	private IEntitiesManager<ReceiveRecordEntity> entitiesManager;

	/**
	 * 记录列表
	 */
	private PullToRefreshListView refreshListView;

	private ReceiveRecordPagerAdapter mAdapter;

	/**
	 * 加载界面状态
	 */
	private View loadingView;
	private LinearLayout loadingLayout;
	private LinearLayout warningLayout;
	private Button refreshButton;

	/* ---- 无内容提示 ---- */
	private View mNodataView;
	private TextView mNodataTipsView;
	private ImageView mNodataTipsImage;

	/**
	 * Reached only after a successful load: it stamps the pull header with the last reload time
	 * and then redraws the list.
	 */
	private void updateData() {
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
			PullToRefreshTimeUtil.getRefreshTime(this.entitiesManager
					.getLastReloadTime()));
		
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public View onCreateView(Context context, int resId) {
		// The view is inflated without a parent, so the caller must attach the returned view
		// itself.
		View view = LayoutInflater.from(context).inflate(resId, null);
		initViews(view);

		// The adapter is created after initViews, so refreshListView already exists when the
		// adapter is bound to it.
		mAdapter = new ReceiveRecordPagerAdapter(context, entitiesManager);
		refreshListView.getRefreshableView().setAdapter(mAdapter);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						entitiesManager.reload();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						entitiesManager.loadMore();
					}
				});

		// The header label depends on pull direction: pulling from the top shows the last reload
		// time, and pulling from the bottom shows the last loadMore time.
		refreshListView
				.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
					@Override
					public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
							refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
								PullToRefreshTimeUtil.getRefreshTime(entitiesManager.getLastReloadTime()));
						} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
							refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
								PullToRefreshTimeUtil.getRefreshTime(entitiesManager.getLastLoadMoreTime()));
						}
					}
				});

		refreshListView
				.setOnLastItemVisibleListener(mOnLastItemVisibleListener);

		return view;
	}

	private void initViews(View view) {
		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.records_list_view);
		
		mNodataView = view.findViewById(R.id.nodata_tips);
		mNodataTipsView = (TextView) view.findViewById(R.id.nodata_text);
		mNodataTipsImage = (ImageView) view.findViewById(R.id.nodata_image);
		// The tip text and image are set once here; the tip stays hidden until updateUi finds zero
		// rows.
		mNodataTipsView.setText("\u600e\u4e48\u6ca1\u6709\u4eba\u7ed9\u60a8\u70b9\u6b4c\u5462\uff0c\u518d\u7b49\u7b49\u5427~~");
		mNodataTipsImage.setImageResource(R.drawable.binding_small_person);
		mNodataView.setVisibility(View.GONE);
		
				
		// initLoadingView starts the page in the loading state, so the spinner shows until the
		// first load result arrives.
		initLoadingView(view);
	}
	
	
	
	/**
	 * 初始化加载UI
	 * 
	 * @param rootView
	 */
	private void initLoadingView(View rootView) {
		loadingView = rootView.findViewById(R.id.loading);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_state_layout);
		warningLayout = (LinearLayout) rootView.findViewById(R.id.warning_state_layout);

		refreshButton = (Button) rootView.findViewById(R.id.warning_refresh_button);

		showLoading();
		// Retry switches back to the spinner before reloading; if the reload fails again while the
		// list is empty, showError brings the warning back.
		refreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				entitiesManager.reload();
			}
		});
	}
	
	/**
	 * 显示加载状态
	 */
	private void showLoading() {
		// loadingView is the container, and loadingLayout and warningLayout are its two
		// alternatives, with exactly one of them visible.
		loadingView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		warningLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示警告状态
	 */
	private void showWarning() {
		loadingView.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		warningLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		// mAdapter is null until onCreateView runs, so a resume before that does nothing;
		// otherwise the list is redrawn and scrolled to the first row.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			refreshListView.getRefreshableView().setSelection(0);
		}
	}

	@Override
	public void onPause() {

	}

	private void updateUi() {
		 //去掉loading View
		 loadingView.setVisibility(View.GONE);
		
		// An empty adapter shows the tip and turns off pulling; otherwise the tip is hidden and
		// the pull mode follows hasMore.
		if (mAdapter.getCount() == 0) {
			// 显示空提示
			showNoneTip();
		}
		else {
			hideNoneTip();
		}
	}

	private void hideNoneTip() {
		if (mNodataView != null) {

			mNodataView.setVisibility(View.GONE);

			// Pull-up is offered only while the manager reports more pages; when hasMore is false,
			// only pull-down to reload remains.
			if (entitiesManager.hasMore()) {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			else {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

	}

	private void showNoneTip() {
		if (mNodataView != null) {

			mNodataView.setVisibility(View.VISIBLE);

			// Both pull directions stay off while the empty tip is shown.
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		} // DISABLED
	}
	
	private void showError(String errorMsg) {
		// With nothing on screen, an error replaces the spinner with the warning panel and its
		// retry button; with rows already shown, the list stays and the message appears as a
		// toast.
		if (mAdapter.getCount() == 0) {
			showWarning();
		}
		else {
			ToastFactory.showWarnToast(errorMsg);
		}
	}
}
