/*
 * Gallery that moves exactly one item per fling, or per setSelection to the next item, by sending
 * D-pad key presses so the move animates. lastPosition holds the latest known selection. It is
 * updated by setSelection and by an internal selection listener, which also forwards selection
 * events to an OnGalleryItemClickListener.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

public class PagerGallery extends Gallery {
	private OnGalleryItemClickListener mOnGalleryItemClickListener;
	/**
	 * Starts at -100 so the first setSelection never counts as a one-step move for positions 0 and
	 * above.
	 */
	private int lastPosition = -100;

	public PagerGallery(Context context) {
		super(context);
		setOnItemSelectedListener(getOnGalleryItemSelectedListener());
	}

	public PagerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(getOnGalleryItemSelectedListener());
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {

		// True when the finger moved right, which selects the previous item.
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return super.onFling(e1, e2, velocityX, velocityY);
		} else {
			int kEvent;
			if (isScrollingLeft(e1, e2)) {
				kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
			} else {
				kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			// One key press per fling regardless of velocity, so each fling shifts exactly one
			// item; returning true skips Gallery's own fling handling.
			onKeyDown(kEvent, null);
			return true;
		}
	}

	@Override
	public void setSelection(int position) {
		// With lastPosition 3, setSelection(4) snaps to 3 without animation, then the right key
		// animates to 4. setSelection(6) or setSelection(2) jumps directly.
		if (position - lastPosition == 1) {
			setSelection(lastPosition, false);
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		} else {
			super.setSelection(position);
		}
		lastPosition = position;
	}

	private OnItemSelectedListener getOnGalleryItemSelectedListener() {
		return new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Keeps lastPosition in step with selections made by touch or keys.
				lastPosition = arg2;
				if (null != mOnGalleryItemClickListener)
					mOnGalleryItemClickListener.onItemSelected(arg0, arg1, arg2,
							arg3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				if (null != mOnGalleryItemClickListener)
					mOnGalleryItemClickListener.onNothingSelected(arg0);
			}
		};
	}

	public interface OnGalleryItemClickListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id);

		public void onNothingSelected(AdapterView<?> parent);
	}

	public void setOnGalleryItemClickListener(
			OnGalleryItemClickListener listener) {
		this.mOnGalleryItemClickListener = listener;
	}
}
