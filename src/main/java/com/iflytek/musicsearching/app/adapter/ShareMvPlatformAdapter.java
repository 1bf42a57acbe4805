/*
 * Shows one row per share target, in the order the targets were passed to the constructor, each
 * with the target's icon and title. getView stores the target in the icon's tag, so the xUtils
 * click handler in ViewHolder can read back which target was tapped. It hands that target to
 * PrepareShareListener when one is set, and ignores clicks otherwise.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.ShareInteface;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 分享平台列表适配器
 */
public class ShareMvPlatformAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * The varargs array is kept as given; getCount, getItem and getItemId all index it by list
	 * position.
	 */
	private ShareInteface[] platforms;

	private PrepareShareListener mPrepareShareListener;

	public interface PrepareShareListener {
		void onPrepareShare(ShareInteface platform);
	}

	public ShareMvPlatformAdapter(Context context, ShareInteface... platform) {
		mContext = context;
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_share_mv_platform_item, null);
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		ShareInteface platform = platforms[position];

		// The tag is refreshed on every bind, so a recycled row reports the target it now shows,
		// not the one it was created for.
		holder.share_logo.setTag(platform);
		holder.share_logo.setImageResource(platform.getIcon());
		holder.share_text.setText(platform.getTitle());
		return convertView;
	}

	public void setOnPrepareShareListener(PrepareShareListener listener) {
		mPrepareShareListener = listener;
	}

	private class ViewHolder {

		// 分享图标
		@ViewInject(R.id.share_logo)
		public ImageView share_logo;
		// 分享名称
		@ViewInject(R.id.share_text)
		public TextView share_text;


		/**
		 * xUtils binds this method to share_logo during ViewUtils.inject, so the view passed in is
		 * the icon whose tag holds the tapped target.
		 */
		@OnClick(R.id.share_logo)
		public void onPrepareShareClick(View view) {
			ShareInteface platform = (ShareInteface)view.getTag();

			if (mPrepareShareListener != null) {
				mPrepareShareListener.onPrepareShare(platform);
			}
		}

	}

}
