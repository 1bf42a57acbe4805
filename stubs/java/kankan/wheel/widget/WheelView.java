// Stand-in for kankan android-wheel's WheelView: a vertical picker showing the rows around the current item; dragging moves the current item.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Rows are real child views, rebuilt on every change, and there is no cyclic mode, so rows past
 * either end stay blank; kankan's WheelView extends View, draws its items itself and can wrap
 * around.
 */
public class WheelView extends LinearLayout {
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<View> mRowCache = new ArrayList<View>();
    private AbstractWheelTextAdapter mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private int mCurrentBackground;
    private int mItemBackground;
    private int mTextViewId;
    private int mCurrentTextColor;
    private int mItemTextColor;
    private float mLastY;
    private float mDragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The number of rows shown; the current item is in the middle one. */
    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        layoutRows();
    }

    /** The current item is kept, moved into range if the new adapter has fewer items. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        mAdapter = adapter;
        mRowCache.clear();
        removeAllViews();
        int old = mCurrentItem;
        mCurrentItem = clamp(mCurrentItem);
        layoutRows();
        notifyChanged(old, mCurrentItem);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** An index out of range selects the nearest item. */
    public void setCurrentItem(int index) {
        int old = mCurrentItem;
        // Here an out-of-range index is clamped, while kankan's non-cyclic WheelView ignores it
        // and keeps the current item.
        mCurrentItem = clamp(index);
        if (old != mCurrentItem) {
            layoutRows();
            notifyChanged(old, mCurrentItem);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /** Backgrounds of the current item's row and of the other rows (0 for none). */
    public void setResId(int currentItemBackground, int itemBackground) {
        mCurrentBackground = currentItemBackground;
        mItemBackground = itemBackground;
        layoutRows();
    }

    /** Text colours of the TextView with this id in the current item's row and in the other rows. */
    public void setTextViewIdAndTextColor(int textViewId, int currentItemColor, int itemColor) {
        mTextViewId = textViewId;
        mCurrentTextColor = currentItemColor;
        mItemTextColor = itemColor;
        layoutRows();
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, itemsCount() - 1));
    }

    private void notifyChanged(int oldValue, int newValue) {
        if (oldValue != newValue) {
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
                listener.onChanged(this, oldValue, newValue);
            }
        }
    }

    /** Rows before the first and after the last item keep their height but show nothing. */
    private void layoutRows() {
        removeAllViews();
        int count = itemsCount();
        int first = mCurrentItem - mVisibleItems / 2;
        for (int slot = 0; slot < mVisibleItems; slot++) {
            if (count == 0) {
                addView(new View(getContext()));
                continue;
            }
            int index = first + slot;
            boolean inRange = index >= 0 && index < count;
            View cached = slot < mRowCache.size() ? mRowCache.get(slot) : null;
            View row = mAdapter.getItem(inRange ? index : 0, cached, this);
            row.setVisibility(inRange ? VISIBLE : INVISIBLE);
            boolean current = index == mCurrentItem;
            if (mCurrentBackground != 0 || mItemBackground != 0) {
                row.setBackgroundResource(current ? mCurrentBackground : mItemBackground);
            }
            if (mTextViewId != 0) {
                View text = row.findViewById(mTextViewId);
                if (text instanceof TextView) {
                    ((TextView) text).setTextColor(current ? mCurrentTextColor : mItemTextColor);
                }
            }
            if (slot < mRowCache.size()) {
                mRowCache.set(slot, row);
            } else {
                mRowCache.add(row);
            }
            addView(row);
        }
    }

    private float rowHeight() {
        View row = getChildAt(0);
        if (row != null && row.getHeight() > 0) {
            return row.getHeight();
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    /** Dragging down by one row height selects the item before, dragging up the item after. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mDragged = 0;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragged += event.getY() - mLastY;
                mLastY = event.getY();
                float step = rowHeight();
                while (mDragged >= step) {
                    mDragged -= step;
                    setCurrentItem(mCurrentItem - 1);
                }
                while (mDragged <= -step) {
                    mDragged += step;
                    setCurrentItem(mCurrentItem + 1);
                }
                return true;
            default:
                // Lifting the finger drops the part of a row dragged so far, with no fling or
                // settling, while kankan's scroller flings and then settles on the nearest item.
                mDragged = 0;
                return true;
        }
    }
}
