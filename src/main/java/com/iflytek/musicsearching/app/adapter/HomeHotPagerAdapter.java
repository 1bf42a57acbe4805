/*
 * Shows hot programmes as an image carousel that appears endless: getCount reports
 * Integer.MAX_VALUE whenever there is data, and each position is mapped back to a real item by
 * modulo. notifyDataSetChanged refills the items from HomePageProgramsComponet.collectAllHotProgs.
 * Returning POSITION_NONE makes every existing page rebuild. Each page image carries its entity as
 * a tag, and one shared listener uses it to open either a native column screen or a web page.
 */
package com.iflytek.musicsearching.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页的热门节目
 */
public class HomeHotPagerAdapter extends PagerAdapter {

	/** 上下文对象 */
	private Fragment mFragment;
	/** 热门栏目数据 */
	private ArrayList<SongColumnEntity> mHotEntities;
	/**
	 * Shows one default drawable while loading, for an empty URI and on failure, and caches images
	 * in memory and on disk.
	 */
	private DisplayImageOptions defaultDisplayImageOptions;
	private HomePageProgramsComponet mHomePageProgramsComponet;

	public HomeHotPagerAdapter(Fragment context,
			HomePageProgramsComponet mProgramsComponet) {
		this.mFragment = context;
		this.mHomePageProgramsComponet = mProgramsComponet;
		mHotEntities = new ArrayList<SongColumnEntity>();
		initDefalutImg();
	}

	private void initDefalutImg() {
		int res = R.drawable.anchor_gallery_default;
		defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(res).showImageOnFail(res)
				.showImageOnLoading(res).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		//为实现单页无限循环返回一个最大值
		return mHotEntities.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	/**
	 * The real number of programmes, used as the modulo base that turns a pager position into a
	 * list index.
	 */
	public int getItemCount() {
		return mHotEntities.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// Clears then refills in place, so the list object is never replaced.
		mHotEntities.clear();
		mHomePageProgramsComponet.collectAllHotProgs(mHotEntities);
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and re-create every page on notify, so refreshed
		// images appear on pages already built.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its inflated root view, as returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Every page is inflated fresh, with no view reuse. Example: with 3 programmes, position 7
		// maps to index 7 % 3 = 1, the second programme.
		View contentView = LayoutInflater.from(mFragment.getActivity())
				.inflate(R.layout.pager_hot_layout, null);
		//为实现单页无限循环取模
		SongColumnEntity entity = mHotEntities.get(position % getItemCount());
		ImageView hotImg = (ImageView) contentView.findViewById(R.id.hot_img);
		ImageLoader.getInstance().displayImage(entity.songProgProp.picture,
				hotImg, defaultDisplayImageOptions);
		// The tag gives the shared click listener the entity for this page.
		hotImg.setTag(entity);
		hotImg.setOnClickListener(mClickHotPageListener);
		container.addView(contentView);
		return contentView;
	}

	/**
	 * A blank showtype makes a click do nothing, not even logging. TYPE_LOCAL opens the native
	 * column detail screen. Any other non-blank type opens a web screen at pageurl with the
	 * programme's title and description.
	 */
	private View.OnClickListener mClickHotPageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SongColumnEntity clickEntity = (SongColumnEntity) v.getTag();
			if (!StringUtil.isBlank(clickEntity.songProgProp.showtype)) {
				EventLogUtil.onEvent("click_home_festival", "columntype",
						clickEntity.songProgProp.showtype, "columnid",
						clickEntity.progNo);
				if (SongColumnEntity.SongProgProp.TYPE_LOCAL
						.equals(clickEntity.songProgProp.showtype)) {
					// 原生
					ActivityJumper.startColumnDetail(mFragment, clickEntity, "com.iflytek.item.action.ColumnDetailActivity");
				} else {
					// H5
					ActivityJumper.startWebActivity(mFragment.getActivity(),
							clickEntity.title, clickEntity.desc,
							clickEntity.songProgProp.pageurl, true, true);
				}
			}
		}
	};

}
