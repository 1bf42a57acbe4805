/*
 * Shows a pull-to-refresh list of entities supplied by an IEntitiesManager and switches between
 * four states: loading, warning with retry, empty tip and list. The constructor registers load and
 * remove callbacks on the manager, and onCreateView inflates the layout, looks up the views,
 * builds the adapter and wires the pull gestures. Every load result goes either to updateData plus
 * updateUi or to showError. Because the callbacks use views and the adapter created in
 * onCreateView, onCreateView has to run before the manager reports any result.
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
import com.iflytek.musicsearching.app.adapter.MyOrderAnchorAdapter;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.MyOrderAnchorEntity;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;

public class MyOrderAnchorPage extends IPager {

	private IEntitiesManager<MyOrderAnchorEntity> entitiesManager;
	private MyOrderAnchorAdapter adapter;
	private Context mContext;

	private LinearLayout loadingLayout;
	private LinearLayout warningLayout;
    private Button refreshButton;
    
    private PullToRefreshListView refreshListView;
    private View mNodataView;
    private View loadingView;
    
    private ImageView mNodataTipsImage;
    private TextView mNodataTipsView;

	/**
	 * Reaching the last row pages the manager, just as a pull from the end does.
	 */
	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            entitiesManager.loadMore();
        }
    };

	public MyOrderAnchorPage(IEntitiesManager<MyOrderAnchorEntity> componet) {
		entitiesManager = componet;
		entitiesManager.setLoadListener(new IEntitiesManager.IEntitiesLoadListener() {
			@Override
			public void onLoad(int errorcode, String errorMsg) {
				// The pull indicator is stopped whatever the outcome, so a failed load does not
				// leave it spinning.
				refreshListView.onRefreshComplete();
				if (errorcode == 0) {
					updateData();
					updateUi();
				} else {
				    showError(errorMsg);
				}
			}
		});
		// A non-null removed entity means success; a null one sends the message to showError,
		// which toasts or shows the warning panel depending on whether rows remain.
		entitiesManager.setRemoveListener(new IEntitiesManager.IEntitiesRemoveListener<MyOrderAnchorEntity>() {// 移除最喜欢主播
					@Override
					public void onRemove(MyOrderAnchorEntity entityRemoved,String errorMsg) {
						DialogFactory.dismiss();
						if (entityRemoved != null) {
							adapter.notifyDataSetChanged();
							updateUi();
						} else {
						    showError(errorMsg);
						}
					}
				});
	}

	@Override
	public View onCreateView(Context context, int resId) {
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent; the caller attaches the returned view.
		View view = inflater.inflate(resId, null);
		initViews(view);
		adapter = new MyOrderAnchorAdapter(context, entitiesManager);
		refreshListView.getRefreshableView().setAdapter(adapter);
        // OnRefreshListener2 separates the two directions: pulling down reloads from scratch, and
        // pulling up asks for the next page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                entitiesManager.reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                entitiesManager.loadMore();
            }
        });
        // As a pull begins, the label shows the last reload time for a pull from the start or the
        // last load-more time for a pull from the end.
        refreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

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
        refreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        
		return view;
	}
	
	private void initLoadingView(View rootView) {
	    loadingView = rootView.findViewById(R.id.loading);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_state_layout);
        warningLayout = (LinearLayout) rootView.findViewById(R.id.warning_state_layout);
        refreshButton = (Button) rootView.findViewById(R.id.warning_refresh_button);

        // The page opens in the loading state until the first result arrives.
        showLoading();
        
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry switches back to the loading panel before reloading, so the warning
                // disappears at once.
                showLoading();
                entitiesManager.reload();
            }
        });
	}

    /**
     * loadingView is the overlay that holds both inner panels; showLoading and showWarning keep it
     * visible and swap which panel shows, and only updateUi hides it.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        warningLayout.setVisibility(View.GONE);
    }
    
    private void showWarning() {
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.VISIBLE);
    }
	
	private void updateData() {
	    refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
	            PullToRefreshTimeUtil.getRefreshTime(entitiesManager.getLastReloadTime()));
        adapter.notifyDataSetChanged();
	}
	
	private void initViews(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.records_list_view);
        mNodataView = view.findViewById(R.id.nodata_tips);
        mNodataTipsView = (TextView) view.findViewById(R.id.nodata_text);
        mNodataTipsImage = (ImageView) view.findViewById(R.id.nodata_image);
        
        mNodataTipsView.setText("\u7279\u522b\u7684\u58f0\u97f3\u7ed9\u7279\u522b\u7684\u4f60\n\u5feb\u53bb\u5b9a\u5236\u5427");
        mNodataTipsImage.setImageResource(R.drawable.binding_small_person);
        // The empty tip stays hidden until a successful load leaves the adapter with no rows.
        mNodataView.setVisibility(View.GONE);
        mNodataTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        mNodataTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entitiesManager.reload();
            }
        });
        
        initLoadingView(view);
    }

	@Override
	public void onResume() {
		if (adapter != null) {
            if (adapter.getCount() == 0) {
                entitiesManager.reload();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
	}

	@Override
	public void onPause() {

	}
	
	/**
	 * Runs after a successful load or removal: it hides the overlay, then the row count picks the
	 * empty tip or the list.
	 */
	private void updateUi() {
        loadingView.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            showNoneTip();
        }else{
            hideNoneTip();
        }
    }
	
	private void hideNoneTip() {
        if (mNodataView != null) {
            mNodataView.setVisibility(View.GONE);
            // The boolean returned by loadMore selects the mode: true allows pulling from both
            // ends, false leaves only pull-down refresh.
            if (entitiesManager.loadMore()) {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
            	refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    private void showNoneTip() {
        if (mNodataView != null) {
            mNodataView.setVisibility(View.VISIBLE);
            // Pulling is disabled while the list is empty, so tapping the tip text, which reloads,
            // is the way to refresh from that state.
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }
    
    private void showError(String errorMsg) {
        // With no rows to show, the full warning panel with its retry button replaces the list;
        // otherwise existing rows stay visible and only a toast reports the error.
        if (adapter.getCount() == 0) {
            showWarning();
        } else {
            ToastFactory.showWarnToast(errorMsg);
        }
    }

}
