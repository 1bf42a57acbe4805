/*
 * Shows a pull-to-refresh list of sent song-request records, with the same loading, warning,
 * empty-tip and pull-mode handling as the received-records page. The constructor registers load
 * and remove listeners on the IEntitiesManager. When the manager is a SendRecordListComponet, it
 * also registers a retry listener that redraws the list and jumps to the top. A static needUpdate
 * flag on SendRecordListComponet links onResume and the load callback: onResume reloads while the
 * flag is set, and the next successful load scrolls to the first row and clears it. onCreateView
 * must run before any manager callback, since the callbacks use the views and adapter it creates.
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
import com.iflytek.musicsearching.app.adapter.SendRecordPagerAdapter;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.componet.user.SendRecordListComponet;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;

/**
 * 已发送的歌的记录界面
 * 
 */
public class SendRecordPage extends IPager {

	/**
	 * 构造方法初始化componet
	 * 
	 * @param componet
	 */
	public SendRecordPage(IEntitiesManager<SendRecordEntity> componet) {
		entitiesManager = componet;
		entitiesManager.setLoadListener(new IEntitiesManager.IEntitiesLoadListener() {

			@Override
			public void onLoad(int errorcode, String errorMsg) {
				// The refresh spinner is stopped before the result is checked, so it ends on both
				// success and failure.
				refreshListView.onRefreshComplete();
				if (errorcode == 0) {
					updateData();
					// needUpdate is static and shared through SendRecordListComponet. It is
					// cleared only here, after a successful load, so a failed reload leaves it set
					// and the next onResume reloads again.
					if (SendRecordListComponet.needUpdate) {
						refreshListView.getRefreshableView().setSelection(0);
						SendRecordListComponet.needUpdate = false;
					}
					updateUi();
				}
				else {
					showError(errorMsg);
				}
			}
		});

		entitiesManager.setRemoveListener(new IEntitiesManager.IEntitiesRemoveListener<SendRecordEntity>() {

			@Override
			public void onRemove(SendRecordEntity entityRemoved, String errorMsg) {
				// Closes any dialog opened through DialogFactory before the outcome is shown.
				DialogFactory.dismiss();

				// A null removed entity means the removal failed; on success updateUi checks
				// whether the list is now empty.
				if (entityRemoved != null) {
					mAdapter.notifyDataSetChanged();
					updateUi();
				}
				else {
					showError(errorMsg);
				}
			}
		});
		
		
		// 设置重试后更新界面的监听
		if (entitiesManager instanceof SendRecordListComponet) {
			((SendRecordListComponet) entitiesManager).setRetryUpdateListener(mRetryUpdateViewListener);
		}
		
	}

	/**
	 * Reaching the last row requests the next page, the same as a pull-up gesture.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			entitiesManager.loadMore();
		}
	};
	
	/**
	 * Called by SendRecordListComponet after a retry. The null check skips the redraw when
	 * onCreateView has not yet built the adapter.
	 */
	private SendRecordListComponet.IOnRetryUpdateListener mRetryUpdateViewListener = new SendRecordListComponet.IOnRetryUpdateListener() {
		
		@Override
		public void onUpdateView() {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				refreshListView.getRefreshableView().setSelection(0);
			}
		}
	};
	

	/**
	 * 片面数据
	 */
	private IEntitiesManager<SendRecordEntity> entitiesManager;

	/**
	 * 记录列表
	 */
	private PullToRefreshListView refreshListView;

	/**
	 * 加载界面状态
	 */
	private View loadingView;
	private LinearLayout loadingLayout;
	private LinearLayout warningLayout;
	private Button refreshButton;

	private SendRecordPagerAdapter mAdapter;
	/* ---- 无内容提示 ---- */
	private View mNodataView;
	private TextView mNodataTipsView;
	private ImageView mNodataTipsImage;

	/**
	 * Runs only after a successful load: it stamps the pull header with the last reload time and
	 * then redraws the list.
	 */
	private void updateData() {
		refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
				PullToRefreshTimeUtil.getRefreshTime(this.entitiesManager
						.getLastReloadTime()));		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(Context context, int resId) {
		View view = LayoutInflater.from(context).inflate(resId, null);
		initViews(view);

		// The adapter is created after initViews, so refreshListView exists when the adapter is
		// bound to it.
		mAdapter = new SendRecordPagerAdapter(context, entitiesManager);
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

		// Pulling from the top labels the header with the last reload time, and pulling from the
		// bottom labels it with the last loadMore time.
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
		// The empty-state text and image are fixed here; the tip stays hidden until a load leaves
		// zero rows.
		mNodataTipsView.setText("\u4e3b\u52a8\u70b9\uff0c\u53bb\u7ed9Ta\u70b9\u9996\u6b4c\u5427 \uff5e");
		mNodataTipsImage.setImageResource(R.drawable.binding_small_person);
		mNodataView.setVisibility(View.GONE);
				
		// The page starts in the loading state, so the spinner covers the list until the first
		// load result.
		initLoadingView(view);
	}

	
	
	/**
	 * 初始化加载UI
	 * 
	 * @param rootView
	 */
	private void initLoadingView(View rootView) {
		loadingView = rootView.findViewById(R.id.loading);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_state_layout);
		warningLayout = (LinearLayout) rootView
				.findViewById(R.id.warning_state_layout);

		refreshButton = (Button) rootView
				.findViewById(R.id.warning_refresh_button);

		showLoading();
		// Retry shows the spinner again before reloading; a further failure with an empty list
		// goes back to the warning through showError.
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
		// loadingView contains both loadingLayout and warningLayout, and only one of the two is
		// visible at a time.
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
		// 需要更新时重新加载内容
		if (SendRecordListComponet.needUpdate) {
			// This reload's result arrives through the load listener, which clears needUpdate on
			// success.
			entitiesManager.reload();
		}

		// The adapter is null before onCreateView, so a resume before view creation only triggers
		// the reload above.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {

	}

	private void updateUi() {
		// 去掉loading View
		loadingView.setVisibility(View.GONE);

		// Zero rows shows the tip and turns off pulling; otherwise the tip is hidden and the pull
		// mode is set from hasMore.
		if (mAdapter.getCount() == 0) {
			// 显示空提示
			showNoneTip();
		} else {
			hideNoneTip();
		}
	}

	private void hideNoneTip() {
		if (mNodataView != null) {

			mNodataView.setVisibility(View.GONE);

			// For example, if hasMore is false after the last page, only pull-down remains, so no
			// further loadMore can be pulled.
			if (entitiesManager.hasMore()) {
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

	}

	private void showNoneTip() {
		if (mNodataView != null) {

			mNodataView.setVisibility(View.VISIBLE);

			// Pulling is fully disabled while the empty tip is visible.
			refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		} // DISABLED
	}

	private void showError(String errorMsg) {
		// An empty list turns an error into the warning panel with its retry button; a non-empty
		// list keeps its rows and shows the message as a toast.
		if (mAdapter.getCount() == 0) {
			showWarning();
		} else {
			ToastFactory.showWarnToast(errorMsg);
		}
	}
	
	
}
