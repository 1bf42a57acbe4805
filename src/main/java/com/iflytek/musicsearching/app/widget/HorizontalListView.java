/*
 * Places, moves and trims children by hand with addViewInLayout, layout and offsetLeftAndRight.
 * mFirstPosition ties child 0 to its adapter position, and every add or drop on the left edge
 * updates it. onLayout rebuilds the children after a data or size change and then calls
 * scrollItems(0); drags and flings also go through scrollItems, which clamps the row to its ends.
 * A GestureDetector fed from dispatchTouchEvent turns touches into scrolls, flings and item
 * clicks, and flings advance through a Scroller in computeScroll.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * AdapterView that lays its items out in one row and scrolls (drag and fling) horizontally.
 * Only the visible items exist as child views; a tap on an item goes to the OnItemClickListener,
 * and setSelection scrolls the given item to the left edge (as far as the row reaches).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter position of the leftmost child and, before the first layout, its left edge. */
	private int mFirstPosition;
	/**
	 * Measured from the left padding and negative when the first child is partly scrolled off;
	 * fill uses it only when there are no children.
	 */
	private int mFirstLeft;
	/**
	 * Set when the children no longer match the adapter; the next onLayout drops them and
	 * rebuilds.
	 */
	private boolean mDataChanged;
	/**
	 * Keeps up to 8 detached views for reuse as convertView, and only when the adapter has a
	 * single view type.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final int mTouchSlop;
	/**
	 * X of the last touch-down, compared with mTouchSlop to decide when to take a drag from a
	 * child.
	 */
	private float mDownX;
	/**
	 * Scroller x at the previous computeScroll, so each frame applies only the change since then.
	 */
	private int mLastFlingX;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuild the children at the next layout, keeping the scroll where it is.
			if (getChildCount() > 0) {
				mFirstLeft = getChildAt(0).getLeft() - getPaddingLeft();
			}
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Children and pooled views belong to the previous adapter, so they are discarded rather
		// than reused.
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position (clamped to the last item) starts at the left edge. */
	@Override
	public void setSelection(int position) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Clamps into 0..count-1; with no adapter or no items, count - 1 is -1 and the max turns
		// it into 0.
		mFirstPosition = Math.max(0, Math.min(position, count - 1));
		mFirstLeft = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Measures item 0 with no height limit and uses its height plus padding, capped by an
		// AT_MOST limit; the view is then offered back to the pool.
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Without a fixed height the row is as tall as its first item.
			View child = obtainView(0);
			measureItem(child, 0);
			recycle(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			removeAllViewsInLayout();
			return;
		}
		if (mDataChanged || changed) {
			// After a size change alone, the current left edge is captured so the rebuild keeps
			// the scroll; after a data change, the observer or setSelection has already set
			// mFirstLeft.
			if (getChildCount() > 0 && !mDataChanged) {
				mFirstLeft = getChildAt(0).getLeft() - getPaddingLeft();
			}
			mDataChanged = false;
			for (int i = 0; i < getChildCount(); i++) {
				recycle(getChildAt(i));
			}
			removeAllViewsInLayout();
			int count = mAdapter.getCount();
			// When the data shrank below the first position, the row restarts from the last item
			// at the left edge, and scrollItems then pulls it right to fill the width.
			if (mFirstPosition >= count) {
				mFirstPosition = Math.max(0, count - 1);
				mFirstLeft = 0;
			}
		}
		// Runs on every layout, so children are filled and clamped even when nothing changed.
		scrollItems(0);
	}

	/**
	 * Moves the items by dx pixels (positive to the right), adds and drops child views to cover
	 * the width, and keeps the row inside its ends. Returns false when an end stopped the move.
	 */
	private boolean scrollItems(int dx) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			removeAllViewsInLayout();
			mFirstPosition = 0;
			return false;
		}
		int wanted = dx;
		// Moves the existing children first; fill then adds and drops views around them.
		offsetItems(dx);
		fill(count);
		int shift;
		int moved = 0;
		// Loops because clamping at one end can add views at the other end, which may need
		// clamping in turn; it stops when neither end moves.
		do {
			int n = getChildCount();
			int firstLeft = getChildAt(0).getLeft();
			int lastRight = getChildAt(n - 1).getRight();
			int width = getWidth() - getPaddingRight();
			shift = 0;
			// Applies only when the last adapter item is a child and ends short of the right
			// padding; for example, a width of 500 with the last child ending at 420 gives a shift
			// of 80 to the right.
			if (mFirstPosition + n == count && lastRight < width) {
				shift = width - lastRight;
			}
			// The left check overrides the right one, so a row narrower than the view stays
			// aligned to the left padding.
			if (mFirstPosition == 0 && firstLeft + shift > getPaddingLeft()) {
				shift = getPaddingLeft() - firstLeft;
			}
			if (shift != 0) {
				offsetItems(shift);
				fill(count);
				moved += shift;
			}
		} while (shift != 0);
		invalidate();
		// A non-zero request reports true only if nothing was clamped; computeScroll uses false to
		// stop a fling that reached an end.
		return wanted == 0 || moved == 0;
	}

	private void offsetItems(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(dx);
		}
	}

	private void fill(int count) {
		int width = getWidth();
		// Add children on the right, drop those that left the row, then add on the left.
		int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : getPaddingLeft() + mFirstLeft;
		int position = mFirstPosition + getChildCount();
		// The getChildCount() == 0 term places at least one child even when the start edge is
		// already past the width.
		while ((edge < width || getChildCount() == 0) && position < count) {
			View child = addItem(position, -1);
			child.layout(edge, getPaddingTop(), edge + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			edge += child.getMeasuredWidth();
			position++;
		}
		// Drops views that lie entirely off the left edge and advances mFirstPosition; one child
		// is always kept so that edges can still be read.
		while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
			View first = getChildAt(0);
			removeViewInLayout(first);
			recycle(first);
			mFirstPosition++;
		}
		// Views starting at or beyond the right edge are dropped; mFirstPosition is not affected.
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= width) {
			View last = getChildAt(getChildCount() - 1);
			removeViewInLayout(last);
			recycle(last);
		}
		edge = getChildAt(0).getLeft();
		// Fills a gap on the left with earlier items, each inserted at index 0 and placed just
		// left of the current first child.
		while (edge > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			View child = addItem(mFirstPosition, 0);
			child.layout(edge - child.getMeasuredWidth(), getPaddingTop(), edge, getPaddingTop() + child.getMeasuredHeight());
			edge -= child.getMeasuredWidth();
		}
	}

	private View addItem(int position, int index) {
		View child = obtainView(position);
		// addViewInLayout does not request a new layout while layout is running; the child is then
		// measured against the content height.
		addViewInLayout(child, index, child.getLayoutParams(), true);
		measureItem(child, getHeight() - getPaddingTop() - getPaddingBottom());
		return child;
	}

	private void recycle(View child) {
		// Views are pooled only for a single view type, so a convertView is never handed to an
		// item of another type; the pool holds at most 8.
		if (mAdapter.getViewTypeCount() == 1 && mRecycled.size() < 8) {
			mRecycled.add(child);
		}
	}

	private View obtainView(int position) {
		// poll returns null when the pool is empty, and the adapter then builds a new view.
		View convert = mAdapter.getViewTypeCount() == 1 ? mRecycled.poll() : null;
		View child = mAdapter.getView(position, convert, this);
		if (child.getLayoutParams() == null) {
			// Default params make the item as wide as its content and as tall as the row.
			child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		return child;
	}

	/** Measures a child at its own width; height 0 means no limit. */
	private void measureItem(View child, int height) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// Uses the exact layout width when it is positive and no limit otherwise, so WRAP_CONTENT
		// and MATCH_PARENT both measure at content width.
		int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (lp.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		} else if (height <= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			// MATCH_PARENT fills the given height exactly, while WRAP_CONTENT may use up to it.
			heightSpec = MeasureSpec.makeMeasureSpec(height,
					lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			// The fling starts at x 0 with negated velocity, so last minus current follows the
			// finger; for example, x going from 0 to -30 gives dx +30 and the items move right.
			int dx = mLastFlingX - x;
			mLastFlingX = x;
			// The next frame is requested only while the move goes through unclamped; reaching an
			// end stops the fling.
			if (scrollItems(dx)) {
				postInvalidate();
			} else {
				mScroller.forceFinished(true);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, whether a child or this view handles it.
		mGesture.onTouchEvent(ev);
		// The result is ignored and true is returned, so this view keeps receiving the whole
		// gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Takes the drag from a child once the finger moves horizontally past the slop; taps
			// and short moves still reach children.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claims every touch that reaches it; the detector has already seen the event in
		// dispatchTouchEvent.
		return true;
	}

	private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A mostly horizontal drag asks the parent not to intercept, so an enclosing vertical
			// scroller stays out while the row moves.
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so it is negated to move the items
			// with the finger.
			scrollItems(-(int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mLastFlingX = 0;
			// Bounds of half the int range in each direction leave the fling unconstrained;
			// scrollItems does the clamping.
			mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Child i is adapter position mFirstPosition + i, because the children stay
					// contiguous from the first visible item.
					int position = mFirstPosition + i;
					performItemClick(child, position, mAdapter.getItemId(position));
					return true;
				}
			}
			return false;
		}
	};
}
