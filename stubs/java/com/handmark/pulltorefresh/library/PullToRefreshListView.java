// Stand-in for Android-PullToRefresh's PullToRefreshListView: a ListView whose first header row and last footer row are the pull loading views.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private AbsListView.OnScrollListener mScrollListener;
    private OnLastItemVisibleListener mLastItemVisibleListener;
    private boolean mLastItemVisible;
    private int mScrollState;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The last row before the footer is in view. A list that fits on the screen
                // without scrolling does not count.
                boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
                boolean moved = firstVisibleItem > 0 || mScrollState != SCROLL_STATE_IDLE;
                // Fires from onScroll as soon as the last row appears after movement; the
                // library's list fires onLastItemVisible from onScrollStateChanged, once scrolling
                // comes to rest with the last row in view.
                if (lastVisible && !mLastItemVisible && moved && mLastItemVisibleListener != null) {
                    mLastItemVisibleListener.onLastItemVisible();
                }
                mLastItemVisible = lastVisible && moved;
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
        return listView;
    }

    /** The header is list position 0, so adapter item i is at list position i + 1. */
    @Override
    protected void addRefreshableView(View header, ListView listView, View footer) {
        listView.addHeaderView(header, null, false);
        listView.addFooterView(footer, null, false);
        addViewInternal(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int last = listView.getLastVisiblePosition();
        if (last < listView.getCount() - 1) {
            return false;
        }
        View lastChild = listView.getChildAt(last - listView.getFirstVisiblePosition());
        return lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    protected void onFooterPulled() {
        ListView listView = getRefreshableView();
        listView.setSelection(listView.getCount() - 1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mScrollListener = listener;
    }

    /** Called when the list is scrolled until its last row shows. */
    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mLastItemVisibleListener = listener;
    }
}
