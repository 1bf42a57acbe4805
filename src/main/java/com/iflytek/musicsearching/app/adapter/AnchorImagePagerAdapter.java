/*
 * Creates one CENTER_CROP ImageView per album picture URL, fills it through ImageLoader, and
 * removes it when the ViewPager drops that page. The picture list is read live from the entity, so
 * count and contents follow whatever the entity holds.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page per picture of the anchor's album; the entity is read again on every
 * notifyDataSetChanged, since it is filled in place once the anchor has loaded.
 */
public class AnchorImagePagerAdapter extends PagerAdapter {

	private Context mContext;
	private AnchorEntity mAnchorEntity;

	public AnchorImagePagerAdapter(Context context, AnchorEntity anchorEntity) {
		mContext = context;
		mAnchorEntity = anchorEntity;
	}

	@Override
	public int getCount() {
		// A null picture list counts as zero pages, which is the case before the anchor has
		// loaded.
		return mAnchorEntity.albumPictures == null ? 0 : mAnchorEntity.albumPictures.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// matches a page to its view.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reports every page as gone, so on notifyDataSetChanged the ViewPager destroys and
		// recreates all pages and picks up new pictures.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(mAnchorEntity.albumPictures.get(position), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
