/*
 * Lays out SongColumnEntity items from the entities manager three to a row, so each list position
 * stands for a group of up to three entries. getCount rounds the item count up to whole rows.
 * getView maps row r to items 3r, 3r+1 and 3r+2, loads each icon with Universal Image Loader using
 * a shared placeholder, and hides cells past the end of the data. Each visible cell carries its
 * entity as a tag, and its listener forwards that entity to mOnSongColumnsClickListener when one
 * is set.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongColumnListAdatper extends AbsEntitiesAdapter<SongColumnEntity> {

	/**
	 * Uses the same drawable while loading, for an empty URI and on failure, and caches loaded
	 * images in memory and on disk.
	 */
	private DisplayImageOptions defaultDisplayImageOptions;

	public final int COLUMN_COUNT = 3;

	public OnSongColumnsClickListener mOnSongColumnsClickListener;

	public SongColumnListAdatper(Context mContext, IEntitiesManager<SongColumnEntity> entitiesManager) {
		super(mContext, entitiesManager);

		initDefalutImg();
	}

	private void initDefalutImg() {
		int id = R.drawable.item_default_img;

		defaultDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(id).showImageOnFail(id)
				.showImageOnLoading(id).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// Ceiling division of items into rows: 7 items give 7 % 3 = 1, so 7 / 3 + 1 = 3 rows; 6
		// items give 2 rows; 0 items give 0 rows.
		return dataList.size() % COLUMN_COUNT == 0 ? dataList.size() / COLUMN_COUNT : dataList.size() / COLUMN_COUNT
				+ 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_song_column, null);
			mViewHolder = new ViewHolder();
			mViewHolder.mTitle_1 = (TextView)convertView.findViewById(R.id.title_1);
			mViewHolder.mSongBg_1 = (ImageView)convertView.findViewById(R.id.song_bg_1);
			mViewHolder.mTitle_2 = (TextView)convertView.findViewById(R.id.title_2);
			mViewHolder.mSongBg_2 = (ImageView)convertView.findViewById(R.id.song_bg_2);
			mViewHolder.mTitle_3 = (TextView)convertView.findViewById(R.id.title_3);
			mViewHolder.mSongBg_3 = (ImageView)convertView.findViewById(R.id.song_bg_3);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder)convertView.getTag();
		}

		// Row r covers items 3r to 3r+2; for example, row 2 covers items 6, 7 and 8.
		final int position_1 = position * COLUMN_COUNT;
		final int position_2 = position * COLUMN_COUNT + 1;
		final int position_3 = position * COLUMN_COUNT + 2;
		// For any row below getCount, 3r is below the item count, so the first cell always has
		// data and is never hidden.
		SongColumnEntity entity = getItem(position_1);
		if (entity != null) {
			mViewHolder.mTitle_1.setText(entity.title);
			ImageLoader.getInstance().displayImage(entity.songProgProp.icon, mViewHolder.mSongBg_1,
					defaultDisplayImageOptions);

			// The tag carries the entity so the shared listener can tell which cell was tapped.
			mViewHolder.mSongBg_1.setTag(entity);
			mViewHolder.mSongBg_1.setOnClickListener(getOnClickListener());
		}

		// The second and third cells are checked against the list size. A missing cell's image
		// becomes INVISIBLE, keeping its space so the other cells stay aligned, and its title is
		// cleared. VISIBLE is set again because a recycled row may have been hidden. With 7 items,
		// row 2 shows item 6 and hides the cells for items 7 and 8.
		if (position_2 < dataList.size()) {
			SongColumnEntity entity_2 = getItem(position_2);
			mViewHolder.mSongBg_2.setVisibility(View.VISIBLE);
			mViewHolder.mTitle_2.setText(entity_2.title);
			ImageLoader.getInstance().displayImage(entity_2.songProgProp.icon, mViewHolder.mSongBg_2,
					defaultDisplayImageOptions);

			mViewHolder.mSongBg_2.setTag(entity_2);
			mViewHolder.mSongBg_2.setOnClickListener(getOnClickListener());
		} else {
			mViewHolder.mSongBg_2.setVisibility(View.INVISIBLE);
			mViewHolder.mTitle_2.setText("");
		}
		if (position_3 < dataList.size()) {
			SongColumnEntity entity_3 = getItem(position_3);
			mViewHolder.mSongBg_3.setVisibility(View.VISIBLE);
			mViewHolder.mTitle_3.setText(entity_3.title);
			ImageLoader.getInstance().displayImage(entity_3.songProgProp.icon, mViewHolder.mSongBg_3,
					defaultDisplayImageOptions);

			mViewHolder.mSongBg_3.setTag(entity_3);
			mViewHolder.mSongBg_3.setOnClickListener(getOnClickListener());
		} else {
			mViewHolder.mSongBg_3.setVisibility(View.INVISIBLE);
			mViewHolder.mTitle_3.setText("");
		}

		return convertView;
	}

	/**
	 * Reads the entity from the clicked view's tag at click time, so it always reports the entity
	 * bound most recently.
	 */
	private View.OnClickListener getOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SongColumnEntity entity = (SongColumnEntity)v.getTag();
				if (mOnSongColumnsClickListener != null) {
					mOnSongColumnsClickListener.OnClickSongColumnsItem(entity);
				}
			}
		};
	}

	public void setOnClickSongColumnsClick(OnSongColumnsClickListener click) {
		mOnSongColumnsClickListener = click;
	}

	public interface OnSongColumnsClickListener {
		void OnClickSongColumnsItem(SongColumnEntity entity);
	}

	class ViewHolder {
		public TextView mTitle_1, mTitle_2, mTitle_3;

		public ImageView mSongBg_1, mSongBg_2, mSongBg_3;
	}
}
