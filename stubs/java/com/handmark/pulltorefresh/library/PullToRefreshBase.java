// Stand-in for Android-PullToRefresh's PullToRefreshBase: wraps a scrolling view; pulling it past its start or end shows a loading header/footer and calls the refresh listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * The library's State also has OVERSCROLLING and MANUAL_REFRESHING; here a refresh begun by
     * code goes straight to REFRESHING.
     */
    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told of every state change of a pull, with the pull's direction. */
    public interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Sets the "last updated" line of both the header and the footer. */
    public class LoadingLayoutProxy {
        public void setLastUpdatedLabel(CharSequence label) {
            mHeader.setLastUpdatedLabel(label);
            mFooter.setLastUpdatedLabel(label);
        }
    }

    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingView mHeader;
    private final LoadingView mFooter;
    private final LoadingLayoutProxy mProxy = new LoadingLayoutProxy();
    private final int mTouchSlop;
    private final boolean mChildrenAdded;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mDirection = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private OnRefreshListener2<T> mRefreshListener;
    private OnPullEventListener<T> mPullEventListener;
    private boolean mBeingDragged;
    private float mStartY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(0, 0, 0, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingView(context, true);
        mFooter = new LoadingView(context, false);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(VISIBLE);
        addRefreshableView(mHeader, mRefreshableView, mFooter);
        mChildrenAdded = true;
    }

    /** attrs are the XML attributes of this view; the wrapped view gets them too. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Places the loading views and the wrapped view: by default stacked in this layout. */
    protected void addRefreshableView(View header, T refreshableView, View footer) {
        addViewInternal(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addViewInternal(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        addViewInternal(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds a view to this layout itself, not to the wrapped view. */
    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        super.addView(child, -1, params);
    }

    /** Children given in XML or by code go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (!mChildrenAdded) {
            super.addView(child, index, params);
        } else if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("the refreshable view takes no children");
        }
    }

    /** Called while a pull from the end changes the footer's height. */
    protected void onFooterPulled() {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mProxy;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mRefreshListener = listener;
    }

    public final void setOnPullEventListener(OnPullEventListener<T> listener) {
        mPullEventListener = listener;
    }

    /** Shows the header as refreshing and calls onPullDownToRefresh, as a finished pull does. */
    public final void setRefreshing() {
        if (mState != State.REFRESHING) {
            mDirection = mMode.permitsPullFromEnd() && !mMode.permitsPullFromStart()
                    ? Mode.PULL_FROM_END : Mode.PULL_FROM_START;
            startRefreshing();
        }
    }

    /** Hides the header and footer; call it when the load a pull started is over. */
    public final void onRefreshComplete() {
        if (mState != State.RESET) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mBeingDragged = false;
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            mStartY = event.getY();
            mBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !mBeingDragged) {
            startDragIfPulled(event.getY());
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                return mMode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulled(event.getY());
                } else {
                    float pulled = mDirection == Mode.PULL_FROM_START ? event.getY() - mStartY : mStartY - event.getY();
                    int height = Math.max(0, Math.round(pulled / FRICTION));
                    LoadingView view = mDirection == Mode.PULL_FROM_START ? mHeader : mFooter;
                    view.show(height);
                    if (view == mFooter) {
                        onFooterPulled();
                    }
                    State state = height >= view.threshold() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                    if (state != mState) {
                        setState(state);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH) {
                        startRefreshing();
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                return false;
            default:
                return mBeingDragged;
        }
    }

    private void startDragIfPulled(float y) {
        if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
            return;
        }
        float diff = y - mStartY;
        if (Math.abs(diff) <= mTouchSlop) {
            return;
        }
        if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mDirection = Mode.PULL_FROM_START;
        } else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mDirection = Mode.PULL_FROM_END;
        } else {
            return;
        }
        mStartY = y;
        mBeingDragged = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        setState(State.PULL_TO_REFRESH);
    }

    private void startRefreshing() {
        LoadingView view = mDirection == Mode.PULL_FROM_START ? mHeader : mFooter;
        view.show(view.threshold());
        if (view == mFooter) {
            onFooterPulled();
        }
        setState(State.REFRESHING);
        if (mRefreshListener != null) {
            if (mDirection == Mode.PULL_FROM_START) {
                mRefreshListener.onPullDownToRefresh(this);
            } else {
                mRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        if (state == State.RESET) {
            mHeader.show(0);
            mFooter.show(0);
        }
        (mDirection == Mode.PULL_FROM_START ? mHeader : mFooter).setState(state);
        if (mPullEventListener != null) {
            mPullEventListener.onPullEvent(this, state, mDirection);
        }
    }

    /** A label and a "last updated" line; only the pulled-out part of its height shows. */
    private static final class LoadingView extends LinearLayout {
        private final boolean mStart;
        private final TextView mLabel;
        private final TextView mSubLabel;
        private int mShown;
        private int mContentHeight;

        LoadingView(Context context, boolean start) {
            super(context);
            mStart = start;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | (start ? Gravity.BOTTOM : Gravity.TOP));
            int padding = dp(10);
            setPadding(0, padding, 0, padding);
            mLabel = new TextView(context);
            mSubLabel = new TextView(context);
            mSubLabel.setVisibility(GONE);
            addView(mLabel);
            addView(mSubLabel);
            setState(State.RESET);
        }

        void setState(State state) {
            switch (state) {
                case RELEASE_TO_REFRESH:
                    mLabel.setText(mStart ? "松开刷新" : "松开加载更多");
                    break;
                case REFRESHING:
                    mLabel.setText("正在加载...");
                    break;
                default:
                    mLabel.setText(mStart ? "下拉刷新" : "上拉加载更多");
                    break;
            }
        }

        void setLastUpdatedLabel(CharSequence label) {
            mSubLabel.setText(label);
            mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }

        /**
         * Sets the shown height at once; the library instead scrolls the whole layout during a
         * pull and animates it with a smooth scroll on release and when a refresh ends.
         */
        void show(int height) {
            if (height != mShown) {
                mShown = height;
                requestLayout();
            }
        }

        int threshold() {
            return mContentHeight > 0 ? mContentHeight : dp(60);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mContentHeight = getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), mShown);
        }

        private int dp(int value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    getResources().getDisplayMetrics());
        }
    }
}
