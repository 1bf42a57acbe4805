/*
 * Binds each AnchorRecordEntity in the inherited dataList to a list row showing title,
 * description, picture, duration and a play button that reflects the entity's current
 * PlayingState. Rows are recycled through a ViewHolder kept in the view's tag. Because of that
 * reuse, each known play status sets the button icon and its animation explicitly.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AnchorRecordsAdapter extends AbsEntitiesAdapter<AnchorRecordEntity> {

	public AnchorRecordsAdapter(Context mContext,
			IEntitiesManager<AnchorRecordEntity> entitiesManager) {
		super(mContext, entitiesManager);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// With no recycled row available, the layout is inflated once and its child views are
		// cached in a ViewHolder stored as the tag; the else branch reads that holder back instead
		// of searching the view tree again.
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_anchor_record,null);
			mViewHolder = new ViewHolder();
			mViewHolder.mRecordTitle = (TextView) contentView.findViewById(R.id.record_item_title);
			mViewHolder.mRecordImg = (ImageView) contentView.findViewById(R.id.record_img);
			mViewHolder.mRecordPlayBtn = (LinearLayout) contentView.findViewById(R.id.play_btn_layout);
			mViewHolder.mRecordContent = (TextView) contentView.findViewById(R.id.record_item_content);
			mViewHolder.mPlayDuration = (TextView) contentView.findViewById(R.id.record_druation);
			mViewHolder.mPlayBtn = (PlayStateImageView) contentView.findViewById(R.id.record_play);
			contentView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) contentView.getTag();
		}
		AnchorRecordEntity entity = dataList.get(position);
		mViewHolder.mRecordTitle.setText(entity.title);
		mViewHolder.mRecordContent.setText(entity.desc);
		ImageLoader.getInstance().displayImage(entity.picture, mViewHolder.mRecordImg);
		// Total duration is written first, so a status matching no case still shows this row's
		// duration rather than text left from the recycled row.
		mViewHolder.mPlayDuration.setText(TimeUtil.getMSFormatTime(entity.duration));
		
		PlayingState playState = entity.getPlayState();
		switch (playState.getPlayStatus()) {
		// STOP, PLAYING and PAUSE clear any loading animation a recycled row may still be running
		// before they set their icon.
		case PlayingState.STOP:
			mViewHolder.mPlayBtn.clearAnimation();
			mViewHolder.mPlayBtn.setImageResource(R.drawable.record_play);
			mViewHolder.mPlayDuration.setText(TimeUtil.getMSFormatTime(entity.duration));
			break;
		// While waiting for playback, the loading icon is shown and animated, and the label keeps
		// the total duration.
		case PlayingState.WAITING:
			mViewHolder.mPlayBtn.setImageResource(R.drawable.record_loading);
			mViewHolder.mPlayBtn.startAnimation();
			mViewHolder.mPlayDuration.setText(TimeUtil.getMSFormatTime(entity.duration));
			break;
		// PLAYING and PAUSE replace the total duration with the remaining time from playState.
		// PLAYING shows the pause icon and PAUSE shows the play icon.
		case PlayingState.PLAYING:
			mViewHolder.mPlayBtn.clearAnimation();
			mViewHolder.mPlayBtn.setImageResource(R.drawable.record_pause);
			mViewHolder.mPlayDuration.setText(playState.getLeftTimeLabel());
			break;
		case PlayingState.PAUSE:
			mViewHolder.mPlayBtn.clearAnimation();
			mViewHolder.mPlayBtn.setImageResource(R.drawable.record_play);
			mViewHolder.mPlayDuration.setText(playState.getLeftTimeLabel());
			break;
		default:
			break;
		}

		return contentView;
	}

	/**
	 * Caches the row's child views so getView looks each one up only when the row is first
	 * inflated.
	 */
	class ViewHolder {
		TextView mRecordTitle;
		ImageView mRecordImg;
		LinearLayout mRecordPlayBtn;
		TextView mRecordContent;
		PlayStateImageView mPlayBtn;
		TextView mPlayDuration;
	}
}
