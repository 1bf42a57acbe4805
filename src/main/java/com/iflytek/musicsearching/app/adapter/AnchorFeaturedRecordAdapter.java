/*
 * Adds a post button to the rows that AnchorRecordsAdapter builds. A tap on it forwards that row's
 * record to an optional listener.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;

/**
 * Anchor record rows as in {@link AnchorRecordsAdapter}, each with a "点歌" button that hands the
 * record to the listener.
 */
public class AnchorFeaturedRecordAdapter extends AnchorRecordsAdapter {

	private OnClickRecordPostListener mOnClickRecordPostListener;

	public AnchorFeaturedRecordAdapter(Context mContext, IEntitiesManager<AnchorRecordEntity> entitiesManager) {
		super(mContext, entitiesManager);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// The parent adapter inflates and fills the row; this method only configures the extra
		// button.
		View view = super.getView(position, contentView, parent);
		final AnchorRecordEntity entity = getItem(position);
		View post = view.findViewById(R.id.record_post);
		// Made visible on every bind, so recycled rows show the button as well.
		post.setVisibility(View.VISIBLE);
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time. While it is null, taps are ignored; once
				// set, it also applies to rows already on screen.
				if (mOnClickRecordPostListener != null) {
					mOnClickRecordPostListener.OnPostRecordClick(entity);
				}
			}
		});
		return view;
	}

	public void setOnClickRecordPostListener(OnClickRecordPostListener l) {
		mOnClickRecordPostListener = l;
	}

	public interface OnClickRecordPostListener {
		void OnPostRecordClick(AnchorRecordEntity recordEntity);
	}
}
