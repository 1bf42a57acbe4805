/*
 * Shows anchor comments as rows of commenter name and text. Rows come from AbsEntitiesAdapter's
 * collected list.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.AnchorCommentEntity;

/**
 * Comment rows: the commenter's name and the text.
 */
public class AnchorCommentsAdapter extends AbsEntitiesAdapter<AnchorCommentEntity> {

	public AnchorCommentsAdapter(Context mContext, IEntitiesManager<AnchorCommentEntity> entitiesManager) {
		super(mContext, entitiesManager);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflates only when no recycled row is passed in. Without a holder, both text views are
		// looked up again on every bind.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_anchor_comment, null);
		}
		// Each bind overwrites both texts, so a recycled row never keeps the previous comment.
		AnchorCommentEntity entity = getItem(position);
		((TextView) view.findViewById(R.id.comment_user)).setText(entity.commentUserName);
		((TextView) view.findViewById(R.id.comment_content)).setText(entity.content);
		return view;
	}
}
