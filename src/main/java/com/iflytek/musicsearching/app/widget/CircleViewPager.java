/*
 * Drives automatic turning with a single Runnable posted on the view. Starting reposts the
 * Runnable; stopping, a touch-down and detaching remove it; a touch-up restarts it only if turning
 * had been started.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for a looping adapter (one that reports a huge count and takes positions modulo its
 * items): between startCirclePage and stopCirclePage it turns to the next page every few seconds,
 * pausing while a finger is down. Page changes are reported to the OnPagerItemClickListener.
 */
public class CircleViewPager extends ViewPager {

	/**
	 * Delay in milliseconds between automatic turns, and also before the first one.
	 */
	private static final long TURN_INTERVAL = 4000;

	private OnPagerItemClickListener mOnPagerItemClickListener;
	/**
	 * Whether turning was requested; a touch-up uses it to decide whether to resume once the
	 * finger lifts.
	 */
	private boolean mCircling;

	private final Runnable mTurnRunnable = new Runnable() {
		@Override
		public void run() {
			// With one page or none the turn is skipped but the timer keeps running, so turning
			// begins once the adapter has more pages.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			postDelayed(this, TURN_INTERVAL);
		}
	};

	public CircleViewPager(Context context) {
		this(context, null);
	}

	public CircleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mOnPagerItemClickListener != null) {
					mOnPagerItemClickListener.onPageSelected(position);
				}
			}
		});
	}

	public void setOnPagerItemClickListener(OnPagerItemClickListener listener) {
		mOnPagerItemClickListener = listener;
	}

	public void startCirclePage() {
		mCircling = true;
		// Removing first keeps only one turn pending, so repeated starts never speed up the
		// rotation.
		removeCallbacks(mTurnRunnable);
		postDelayed(mTurnRunnable, TURN_INTERVAL);
	}

	public void stopCirclePage() {
		mCircling = false;
		removeCallbacks(mTurnRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch-down cancels the pending turn but leaves mCircling set, so the rotation
			// resumes on release.
			removeCallbacks(mTurnRunnable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mCircling) {
				startCirclePage();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending turn so the Runnable stops rescheduling itself after the view leaves
		// the window.
		removeCallbacks(mTurnRunnable);
		super.onDetachedFromWindow();
	}

	public interface OnPagerItemClickListener {
		void onPageSelected(int position);
	}
}
