/*
 * Shows hot search keywords as text rows, taking its data from the IEntitiesManager passed to the
 * base adapter. Each tap logs a "click_hotlabel" event with the keyword. It then passes the
 * keyword to the listener set by setOnKeywordClickListener, if one is set.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.util.EventLogUtil;

/**
 * 搜索热门关键字适配器
 */
public class HotKeywordAdapter extends AbsEntitiesAdapter<String> {
	
	/**
	 * Optional: while it is null, taps are logged but go nowhere else.
	 */
	private OnHotKeywordClickLisener mKeywordClickLisener;

	public HotKeywordAdapter(Context context,
			IEntitiesManager<String> entitiesManager) {
		super(context, entitiesManager);
	}
	
	public void setOnKeywordClickListener(OnHotKeywordClickLisener listener){
		mKeywordClickLisener = listener;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder;
		if(convertView==null){
			itemViewHolder = new ItemViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.view_search_hot_item, null);
			itemViewHolder.keyword = (TextView) convertView.findViewById(R.id.keyword);
			convertView.setTag(itemViewHolder);
		}else{
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		final String keyword = getItem(position);
		itemViewHolder.keyword.setText(keyword);
		// A new listener is attached on each bind so it captures this row's keyword; a recycled
		// row would otherwise report its old keyword.
		itemViewHolder.keyword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogUtil.onEvent("click_hotlabel", "labeltext", keyword);
				if(mKeywordClickLisener!=null){
					mKeywordClickLisener.onKeywordClick(keyword);
				}
			}
		});
		return convertView;
	}

	/**
	 * Filled by hand with findViewById when a row is first inflated, then reused through the view
	 * tag.
	 */
	protected class ItemViewHolder{
		public TextView keyword;
	}
	
	/**
	 * Called with the tapped keyword after the click event has been logged.
	 */
	public interface OnHotKeywordClickLisener {
		void onKeywordClick(String keyword);
	}
	
}
