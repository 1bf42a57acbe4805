/*
 * Splits the tag list from AnchorCommonCache into ViewPager pages of TOTAL_COUNT tags, each shown
 * in its own GridView, and keeps one selected tag across the whole list. notifyDataSetChanged
 * reloads the full list. getItemPosition then makes the pager rebuild its pages, and
 * instantiateItem reuses page views cached by index and refreshes each page's slice. Clicking a
 * tag marks it selected, deselects the rest, redraws that page and passes the tag to the optional
 * listener.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.cache.AnchorCommonCache;
import com.iflytek.musicsearching.componet.model.AnchorOrderTagEntity;

import java.util.ArrayList;
import java.util.List;

public class AnchorTagPagerAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Page views are kept after creation; destroyItem only detaches them from the container, so a
	 * later instantiateItem can reattach them.
	 */
	private ArrayList<View> views;
	private List<AnchorOrderTagEntity> mTotalTags;
	/**
	 * Number of tags per page, used for both the page count and each page's slice bounds.
	 */
	private final int TOTAL_COUNT = 8;

	public AnchorTagPagerAdapter(Context context) {
		mContext = context;
		views = new ArrayList<View>();
		mTotalTags = new ArrayList<AnchorOrderTagEntity>();
	}

	@Override
	public int getCount() {
		// Ceiling division: 17 tags gives 17 / 8 = 2 with remainder 1, so 3 pages. 16 tags gives
		// exactly 2 pages, and an empty list gives 0.
		return mTotalTags.size() % TOTAL_COUNT == 0 ? mTotalTags.size()
				/ TOTAL_COUNT : mTotalTags.size() / TOTAL_COUNT + 1;
	}

	@Override
	public void notifyDataSetChanged() {
		// The list is refreshed before super is called so the pager reads the new page count.
		mTotalTags.clear();
		mTotalTags.addAll(AnchorCommonCache.getInstance()
				.getAnchorOrderTheme());
		super.notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the ViewPager that every page changed, so it destroys and
		// re-instantiates them after notifyDataSetChanged and each grid refreshes its slice.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		GridView gridView = null;
		// A page not built yet is inflated with a GridAdapter bound to its page index; a cached
		// page skips this and its grid is looked up below.
		if (views.size() - 1 < position) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.pager_tag_layout, null);
			gridView = (GridView) view.findViewById(R.id.anchor_order_tag_gv);
			GridAdapter adapter = new GridAdapter(position);
			gridView.setAdapter(adapter);
			views.add(view);
		}
		View pagerView = views.get(position);
		container.addView(pagerView);
		if(gridView == null){
			gridView = (GridView) pagerView.findViewById(R.id.anchor_order_tag_gv);
		}
		((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
		return pagerView;
	}
	
	/**
	 * Selection uses the tag's absolute index in mTotalTags, so exactly one tag across all pages
	 * ends up selected.
	 */
	private void setSelected(int position){
		for(AnchorOrderTagEntity  entity : mTotalTags){
			if(mTotalTags.indexOf(entity) == position){
				entity.setSelected(true);
			}else{
				entity.setSelected(false);
			}
		}
	}

	private class GridAdapter extends BaseAdapter{
		private List<AnchorOrderTagEntity>  list;
		private int currentPosition;
		
		public GridAdapter(int position) {
			currentPosition = position;
			list = new ArrayList<AnchorOrderTagEntity>();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void notifyDataSetChanged() {
			list.clear();
			// For page 1 with 17 tags, 17 > 16, so the slice is subList(8, 16). For page 2, 17 >
			// 24 is false, so the slice runs to the end, subList(16, 17).
			if(mTotalTags.size() > (currentPosition+1) * TOTAL_COUNT){
				list.addAll(mTotalTags.subList(currentPosition *
						TOTAL_COUNT, (currentPosition + 1) * TOTAL_COUNT));
			}else{
				list.addAll(mTotalTags.subList(currentPosition *
						TOTAL_COUNT,mTotalTags.size()));
			}
			super.notifyDataSetChanged();
		}

		@Override
		public AnchorOrderTagEntity getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_anchor_tag, null);
				textView = (TextView) convertView.findViewById(R.id.anchor_tag_item);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(getItem(position).value);
			// The tag holds the absolute index, so page 2, cell 0 stores 16 for the click handler.
			textView.setTag(currentPosition * TOTAL_COUNT + position);
			textView.setOnClickListener(getOnClickListener());
			if(getItem(position).isSelected()){
				textView.setBackgroundResource(R.drawable.anchor_order_grid_selected);
			}else{
				textView.setBackgroundResource(R.drawable.record_item_txt_bg);
			}
			return convertView;
		}
		
		private View.OnClickListener getOnClickListener(){
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the absolute index, updates selection across the full list, then
					// redraws this page's grid before notifying the listener.
					int position = (Integer)v.getTag();
					setSelected(position);
					notifyDataSetChanged();
					if(mOnItemClickListener != null){
						mOnItemClickListener.OnitemClick(mTotalTags.get(position));
					}
				}
			};
		}
	}

	private OnTagItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnTagItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnTagItemClickListener {
		public void OnitemClick(AnchorOrderTagEntity entity);
	}
}
