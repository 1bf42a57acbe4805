/*
 * Serves a fixed list of already-built page views to a ViewPager. Each page is added to the
 * container when the pager asks for it and removed when it is dropped, so the same View objects
 * are reused for the life of the adapter.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made page views; titles[i] is the title of page i (shown by TabPageIndicator).
 */
public class ViewPagerAdapter extends PagerAdapter {
	protected final Context mContext;
	private final List<View> mViews;
	private final String[] mTitles;

	public ViewPagerAdapter(Context context, List<View> views, String... titles) {
		this.mContext = context;
		this.mViews = views;
		this.mTitles = titles;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page View itself, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Missing or too few titles give null instead of throwing; for example, two views with one
		// title leave page 1 untitled.
		return mTitles != null && position < mTitles.length ? mTitles[position] : null;
	}
}
