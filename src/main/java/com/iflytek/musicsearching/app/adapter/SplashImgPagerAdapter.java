/*
 * Pages through three fixed splash images in a ViewPager. Page views are inflated on first use in
 * instantiateItem and kept in mViews by position, so returning to a page reuses its view.
 * destroyItem only detaches a view from the container and keeps it for reuse. Only the last page
 * gets a click listener, which calls OnClickSplashListener when one is set.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;

import java.util.ArrayList;

public class SplashImgPagerAdapter extends PagerAdapter {

	private Context mContext;

	private ArrayList<View> mViews;

	private int[] mIds;

	private OnClickSplashListener mOnClickSplashListener;

	public SplashImgPagerAdapter(Context context) {
		mContext = context;

		mViews = new ArrayList<View>();
		mIds = new int[] { R.drawable.splash_1, R.drawable.splash_2, R.drawable.splash_3 };
	}

	@Override
	public int getCount() {
		return mIds.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is the view itself, so a page matches only its own view.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; it stays in mViews so instantiateItem can attach it again
		// without inflating.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view is created only when position lies past the end of mViews. The new view is
		// appended, so its index equals its position as long as pages are first created in
		// ascending order.
		if (mViews.size() - 1 < position) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.adpter_splash_layout, null);
			ImageView mSplashImg = (ImageView)view.findViewById(R.id.introduce_img);
			mSplashImg.setImageResource(mIds[position]);
			mViews.add(view);
		}

		container.addView(mViews.get(position));

		// The listener is attached every time the last page is created. It reads
		// mOnClickSplashListener at click time, so the listener may be set after the pages are
		// built.
		if (position == getCount() - 1) {
			mViews.get(position).setOnClickListener(getOnClickSplashListener());
		}
		return mViews.get(position);
	}

	private View.OnClickListener getOnClickSplashListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClickSplashListener != null) {
					mOnClickSplashListener.OnClickSplash();
				}
			}
		};
	}

	public void setOnClickSplashListener(OnClickSplashListener l) {
		mOnClickSplashListener = l;
	}

	public interface OnClickSplashListener {
		void OnClickSplash();
	}
}
