/*
 * Shows the orders for a star in a list whose header holds the order count and a "my order"
 * button, with pull-to-refresh paging and loading and empty overlays. The constructor builds the
 * order component and keeps the detail activity; onCreateView wires the listeners and then clicks
 * the load button itself, so the first load shows the loading overlay just like a retry. Every
 * load result goes through one listener that sets the pull modes from hasMore, shows or hides the
 * my-order button and the activity's new-message mark, and then shows the failure state or updates
 * the entity's lastOrderNumber and the header count. refreshUi lets the activity start a reload
 * from outside.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.AnchorDetailActivity;
import com.iflytek.musicsearching.app.adapter.AnchorOrdersAdapter;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.anchor.AnchorOrderComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 明星Page
 */
public class AnchorOrderPage extends IPager {

    private ListView mListView;

    private AnchorOrdersAdapter mAnchorOrdersAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private AnchorOrderComponet mAnchorOrderComponet;
    private TextView mOrderTitle;
    private View mOrderHeader;
    private View mMyOrderBtn;
    private View mLoadNoneView;
    private View mLoadLayout;
    private Button mLoadButton;
    private View mLoadingView;
    /**
     * Used for the header's inflater, the page jump and the new-message and refresh calls, so it
     * must be the activity that owns this page.
     */
    private AnchorDetailActivity mActivity;
    private AnchorEntity mAnchorEntity;

    @Override
    public View onCreateView(Context mContext, int pageResId) {

        View mView = LayoutInflater.from(mContext).inflate(pageResId, null);
        // Inflated from mActivity rather than mContext; the constructor has already set it,
        // because onCreateView runs on an existing page.
        mOrderHeader = LayoutInflater.from(mActivity).inflate(R.layout.view_anchor_orders_header, null);
        mOrderTitle = (TextView) mOrderHeader.findViewById(R.id.order_title);
        mMyOrderBtn = mOrderHeader.findViewById(R.id.my_order_btn);
        mLoadingView = mView.findViewById(R.id.loading_state_layout);
        mLoadNoneView = mView.findViewById(R.id.warning_state_layout);
        mLoadLayout = mView.findViewById(R.id.loading);
        mLoadButton = (Button) mView.findViewById(R.id.warning_refresh_button);
        mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.orders_list_view);
        mListView = mPullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, as older ListView versions require.
        mListView.addHeaderView(mOrderHeader);
        mAnchorOrdersAdapter = new AnchorOrdersAdapter(mContext, mAnchorOrderComponet);
        mListView.setAdapter(mAnchorOrdersAdapter);

        mPullToRefreshListView.setOnRefreshListener(getRefreshListener());
        mPullToRefreshListView.setOnPullEventListener(getOnPullEventListener());
        mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);

        mAnchorOrderComponet.setLoadListener(getOrdersLoadListener());
        mMyOrderBtn.setOnClickListener(getOnClickMyOrder());
        mLoadButton.setOnClickListener(getOnclickLoadListener());
        // Runs the load button's listener, so the first load takes the same path as a retry:
        // reload plus the loading overlay.
        mLoadButton.performClick();
        return mView;
    }

    public AnchorOrderPage(AnchorEntity anchorEntity,AnchorDetailActivity activity) {
        super();
        mAnchorOrderComponet = new AnchorOrderComponet(anchorEntity);
        this.mActivity = activity;
        this.mAnchorEntity = anchorEntity;
    }

    private View.OnClickListener getOnclickLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also resets the overlays after a failure: the loading layouts return and the
                // warning layout is hidden.
                mAnchorOrderComponet.reload();
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadLayout.setVisibility(View.VISIBLE);
                mLoadNoneView.setVisibility(View.GONE);
            }
        };
    }

    private View.OnClickListener getOnClickMyOrder() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityJumper.startHomeMyPage(mActivity);
            }
        };
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> getRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mAnchorOrderComponet.reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mAnchorOrderComponet.loadMore();
            }
        };
    }

    private IEntitiesManager.IEntitiesLoadListener getOrdersLoadListener() {
        return new IEntitiesManager.IEntitiesLoadListener() {
            @Override
            public void onLoad(int errorcode, String msg) {

                mPullToRefreshListView.onRefreshComplete();
                // With no further pages only pull-down stays enabled; the mode is set again on
                // every result, so a later load undoes the DISABLED set below.
                if (!mAnchorOrderComponet.hasMore()) {
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }else{
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // The component's new-message flag drives both this header button and the mark in
                // the activity.
                if(mAnchorOrderComponet.hasNewMsg()){
                    mMyOrderBtn.setVisibility(View.VISIBLE);
                    mActivity.showNewMessage();
                }else{
                    mMyOrderBtn.setVisibility(View.GONE);
                    mActivity.dismissNewMessage();
                }
                // Called before the error check, so data that did arrive is shown even on failure.
                mAnchorOrdersAdapter.notifyDataSetChanged();
                // A failure with an empty list disables pulling and swaps the loading layout for
                // the warning layout, whose button retries. With entries already shown, only the
                // loading layout is hidden.
                if (errorcode != 0){
                    if(mAnchorOrdersAdapter.getCount() == 0){
                        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mLoadingView.setVisibility(View.GONE);
                        mLoadNoneView.setVisibility(View.VISIBLE);
                    }else{
                        mLoadLayout.setVisibility(View.GONE);
                    }
                    if(StringUtil.isNotBlank(msg)){
                        ToastFactory.showWarnToast(msg);
                    }
                } else {
                    //加载成功
                    mLoadLayout.setVisibility(View.GONE);
                    // The entity is shared with the activity, which is refreshed with the new
                    // value. The header shows total minus last: for totalOrderNumber 120 and
                    // lastOrderNumber 20 it reads "（100条）".
                    mAnchorEntity.lastOrderNumber = mAnchorOrderComponet.getLastOrder();
                    mActivity.refreshUi();
                    long ctTotal = mAnchorEntity.totalOrderNumber - mAnchorEntity.lastOrderNumber;
                    mOrderTitle.setText("（" + ctTotal + "条）");
                }
            }
        };
    }

    private PullToRefreshBase.OnPullEventListener<ListView> getOnPullEventListener() {
        return new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                                    PullToRefreshBase.Mode direction) {
                // A pull-down labels the header with the last reload time, and a pull-up with the
                // last load-more time.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(PullToRefreshTimeUtil.getRefreshTime(mAnchorOrderComponet.getLastReloadTime()));
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(PullToRefreshTimeUtil.getRefreshTime(mAnchorOrderComponet.getLastLoadMoreTime()));
                }
            }
        };
    }

    /**
     * Reaching the last row loads the next page even without a pull-up.
     */
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            mAnchorOrderComponet.loadMore();
        }

    };

    /**
     * 外部刷新
     */
    public void refreshUi() {
        // The result comes back through the same load listener, so the header, the button and the
        // overlays update as they do for a pull-down.
        if (mAnchorOrderComponet != null) {
            mAnchorOrderComponet.reload();
        }
    }

    /**
     * The page does nothing on resume or pause.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
