/*
 * Passes no titles, so the varargs array is empty and getPageTitle returns null for every page.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Pager over ready-made page views, without page titles.
 */
public class ViewPagerNoTitleAdapter extends ViewPagerAdapter {

	public ViewPagerNoTitleAdapter(Context context, List<View> views) {
		super(context, views);
	}
}
