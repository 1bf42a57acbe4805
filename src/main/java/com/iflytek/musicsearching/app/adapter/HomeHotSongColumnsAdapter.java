/*
 * Lists hot song columns from HomePageProgramsComponet, plus one extra tile at the end that always
 * shows a fixed drawable. notifyDataSetChanged refills the list. getView loads each column's
 * newicon image with shared default-image options. Row views are recycled through a ViewHolder
 * that xUtils fills by annotation.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeHotSongColumnsAdapter extends BaseAdapter {

	private final List<SongColumnEntity> dataList;
	private final Context mContext;
	private HomePageProgramsComponet mHomePageProgramsComponet;
	private DisplayImageOptions defaultDisplayImageOptions;

	public HomeHotSongColumnsAdapter(Context context,HomePageProgramsComponet mProgramsComponet) {
		this.mHomePageProgramsComponet = mProgramsComponet;
		dataList = new ArrayList<>();
		mContext = context;
		initDefalutImg();
	}
	
	@Override
	public void notifyDataSetChanged() {
		dataList.clear();
		mHomePageProgramsComponet.collectAllSongProgs(dataList);
		super.notifyDataSetChanged();
	}

	@Override
	public SongColumnEntity getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public int getCount() {
		// The +1 is the trailing fixed tile. With no columns the count is 1 and only that tile
		// shows, and getItem is never called for that position.
		return dataList.size()+1;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}



	/**
	 * The same placeholder drawable shows while loading, for an empty URI and on failure. Images
	 * are cached in memory and on disk.
	 */
	private void initDefalutImg() {
		int resId = R.drawable.item_default_img;
		defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.showImageOnLoading(resId).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	@Override
	public View getView(int i, View view, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_hot_song_columns_item, null);
			mViewHolder = new ViewHolder(view);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		// Example: with 4 columns the count is 5, so position 4 gets the fixed drawable and
		// positions 0–3 load column icons.
		if(i==getCount()-1){
			mViewHolder.mSongBg.setImageResource(R.drawable.hone_song_pro_item_default);
		}else{
			SongColumnEntity entity = getItem(i);
			// A null entry leaves the recycled ImageView showing whatever it held before.
			if(entity!=null){
				ImageLoader.getInstance().displayImage(entity.songProgProp.newicon, mViewHolder.mSongBg,defaultDisplayImageOptions);
			}
		}
		return view;
	}

	class ViewHolder {
		@ViewInject(R.id.hot_song_bg)
		public ImageView mSongBg;
		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}

}
