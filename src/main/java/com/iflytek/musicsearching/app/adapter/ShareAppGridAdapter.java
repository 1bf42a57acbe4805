/*
 * Fills a grid with app-share platforms passed to the constructor, using a view holder per cell.
 * Positions index the array directly for count, item and id. The caller gets the chosen platform
 * back through getItem.
 */
package com.iflytek.musicsearching.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.ShareAppInterface;

/**
 * 应用分享平台网格适配器：每格一个平台的图标和名称，getItem 返回平台本身
 */
public class ShareAppGridAdapter extends BaseAdapter {

	private Activity mActivity;

	private ShareAppInterface[] platforms;

	public ShareAppGridAdapter(Activity activity, ShareAppInterface... platform) {
		mActivity = activity;
		// Keeps the varargs array as given; passing no platforms gives an empty grid.
		platforms = platform;
	}

	@Override
	public int getCount() {
		return platforms.length;
	}

	@Override
	public Object getItem(int position) {
		return platforms[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the item layout's parameters.
			// The child views are looked up once and stored in the holder tag.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.view_share_app_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.share_app_icon);
			holder.title = (TextView) convertView.findViewById(R.id.share_app_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareAppInterface platform = platforms[position];
		// Both fields are rewritten on every bind, so a recycled cell shows the current platform.
		holder.icon.setImageResource(platform.getIcon());
		holder.title.setText(platform.getTitle());
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
