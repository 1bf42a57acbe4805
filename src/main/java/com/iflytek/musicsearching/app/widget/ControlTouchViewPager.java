/*
 * A ViewPager whose touch handling catches any exception from the standard ViewPager handling and
 * reports the event as consumed, instead of letting it propagate.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 触摸处理出现异常时不崩溃的viewpager
 * 
 *
 */
public class ControlTouchViewPager extends ViewPager {

	public ControlTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlTouchViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Starts true so a throwing call still returns true.
		boolean result = true;
		try {
			result = super.onTouchEvent(ev);
			return result;
		} catch (Exception e) {
			// 出现异常时视为事件已消费
		}
		return result;
	}
}
