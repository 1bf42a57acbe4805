/*
 * Binds song column rows from AbsEntitiesAdapter through a view holder, filling title, description
 * and an icon loaded by ImageLoader. One shared DisplayImageOptions, built in the constructor,
 * supplies the placeholder and caching for every row.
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

/**
 * 全部歌单列表：一行一个歌单（图标、标题、描述），点击由列表的 OnItemClick 处理
 */
public class SongColumnsMoreAdatper extends AbsEntitiesAdapter<SongColumnEntity> {

	private DisplayImageOptions defaultDisplayImageOptions;

	public SongColumnsMoreAdatper(Context mContext, IEntitiesManager<SongColumnEntity> entitiesManager) {
		super(mContext, entitiesManager);
		// One drawable serves as the image for loading, for an empty URI and for a failed load.
		int id = R.drawable.item_default_img;
		// Caching in memory and on disk lets scrolled-back rows show icons without loading them
		// again. The same placeholder covers all three missing-image cases.
		defaultDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(id).showImageOnFail(id)
				.showImageOnLoading(id).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row inflates its layout and looks up the views once; recycled rows reuse the
			// holder from their tag.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_song_columns_more_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.song_column_icon);
			holder.title = (TextView) convertView.findViewById(R.id.song_column_title);
			holder.desc = (TextView) convertView.findViewById(R.id.song_column_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SongColumnEntity entity = getItem(position);
		holder.title.setText(entity.title);
		holder.desc.setText(entity.desc);
		// Without songProgProp the URI is null. The options turn that into the default image, so a
		// recycled row never keeps the previous column's picture.
		ImageLoader.getInstance().displayImage(entity.songProgProp == null ? null : entity.songProgProp.icon,
				holder.icon, defaultDisplayImageOptions);
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title, desc;
	}
}
