/*
 * Fills a grid with the share platforms passed to the constructor. Each position maps directly to
 * an array index for count, item and id. The caller gets the chosen platform back through getItem.
 */
package com.iflytek.musicsearching.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.diange.ShareDiangeInterface;

/**
 * 点歌分享面板的平台格子：每项显示平台图标和名称，getItem 返回该平台。
 */
public class DiangeShareAdapter extends BaseAdapter {

	private Activity mActivity;
	private ShareDiangeInterface[] platforms;

	/**
	 * Keeps the varargs array as given; passing no platforms gives an empty grid.
	 */
	public DiangeShareAdapter(Activity activity, ShareDiangeInterface... platform) {
		mActivity = activity;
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
		if (convertView == null) {
			// Inflating against the parent without attaching to it keeps the item layout's own
			// layout parameters.
			convertView = mActivity.getLayoutInflater().inflate(R.layout.view_share_mv_platform_item, parent, false);
		}
		// Icon and title are set on every bind, so recycled cells never show the previous
		// platform.
		ShareDiangeInterface platform = platforms[position];
		((ImageView) convertView.findViewById(R.id.share_logo)).setImageResource(platform.getIcon());
		((TextView) convertView.findViewById(R.id.share_text)).setText(platform.getTitle());
		return convertView;
	}
}
