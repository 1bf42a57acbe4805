/*
 * Adds one setting to GridViewForScrollView: both constructors go through the two-argument one,
 * which turns off overscroll so dragging at the grid's ends shows no edge effect.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-height grid of the home scenes and the share panels: every row is shown, and the grid
 * never scrolls by itself (no overscroll glow), so the enclosing view does the scrolling.
 */
public class GrapeGridview extends GridViewForScrollView {

	public GrapeGridview(Context context) {
		this(context, null);
	}

	public GrapeGridview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
}
