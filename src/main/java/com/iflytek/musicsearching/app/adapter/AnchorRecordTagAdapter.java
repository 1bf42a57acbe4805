/*
 * Shows record types as a grid of text tags, with one tag highlighted by position. The type list
 * is copied from the entity only in notifyDataSetChanged, so the grid stays empty until that first
 * call. A tap stores the position, refreshes the grid, and then reports the tapped type to the
 * listener.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.AnchorEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the anchor's record types, read from the entity on every notifyDataSetChanged; a tap
 * marks the type and reports it. The first type is marked at the start, as AnchorRecordComponet
 * loads it first.
 */
public class AnchorRecordTagAdapter extends BaseAdapter {

	private Context mContext;
	private AnchorEntity mAnchorEntity;
	/**
	 * A copy of entity.recordTypes as of the last notifyDataSetChanged.
	 */
	private List<String> mTypes = new ArrayList<String>();
	/**
	 * An index into mTypes, not a type value. If the list of types changes, the highlight stays on
	 * the same position.
	 */
	private int mSelected = 0;
	private OnClickItemListener mOnClickItemListener;

	public AnchorRecordTagAdapter(Context context, AnchorEntity anchorEntity) {
		mContext = context;
		mAnchorEntity = anchorEntity;
	}

	@Override
	public void notifyDataSetChanged() {
		mTypes.clear();
		// Null record types count as none, leaving an empty grid.
		if (mAnchorEntity.recordTypes != null) {
			mTypes.addAll(mAnchorEntity.recordTypes);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	@Override
	public String getItem(int position) {
		return mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_anchor_tag, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.anchor_tag_item);
		textView.setText(getItem(position));
		// With mSelected at 2, only the third tag gets the selected background. Every other tag is
		// reset, which also clears a highlight left on a recycled view.
		textView.setBackgroundResource(position == mSelected ? R.drawable.anchor_order_grid_selected
				: R.drawable.record_item_txt_bg);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected = position;
				// The refresh repaints all backgrounds. The type reported next is read from the
				// rebuilt list at the tapped position.
				notifyDataSetChanged();
				if (mOnClickItemListener != null) {
					mOnClickItemListener.OnItemClick(getItem(position));
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnClickItemListener l) {
		mOnClickItemListener = l;
	}

	public interface OnClickItemListener {
		void OnItemClick(String type);
	}
}
