/*
 * Lists hot songs from HomePageProgramsComponet. Each row shows name, singer, send count, an
 * optional bracketed label, a play-state icon and a progress bar. Tapping the play button or the
 * row calls PlayerCenter.playOrPause with mPlayStateCallBack. On each state change that callback
 * calls notifyDataSetChanged, which collects the songs again and redraws every row's state.
 * Tapping send opens the song-request screen for that song. Each bind tags the clickable views
 * with their song so the injected click handlers know which one was tapped.
 */
package com.iflytek.musicsearching.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class HomeHotSongsAdapter extends BaseAdapter{

	/**
	 * Filled only by notifyDataSetChanged, so the list is empty until the first notify.
	 */
	private List<SongEntity> dataList;

	private Activity mActivity;
	private HomePageProgramsComponet mHomePageProgramsComponet;

	public HomeHotSongsAdapter(Activity activity,HomePageProgramsComponet mProgramsComponet) {
		this.mActivity = activity;
		mHomePageProgramsComponet = mProgramsComponet;
		dataList = new ArrayList<SongEntity>();
	}

	@Override
	public void notifyDataSetChanged() {
		dataList.clear();
		mHomePageProgramsComponet.collectAllSongEntities(dataList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public SongEntity getItem(int i) {
		return dataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ItemViewHolder mItemViewHolder;
		if(view==null){
			view = LayoutInflater.from(mActivity).inflate(R.layout.view_songlist_item, null);
			mItemViewHolder = new ItemViewHolder(view);
			view.setTag(mItemViewHolder);
		}else{
			mItemViewHolder = (ItemViewHolder) view.getTag();
		}

		SongEntity songEntity = getItem(i);
		// Tags are set on every bind because a recycled row would otherwise still point at its
		// previous song.
		mItemViewHolder.play_view.setTag(songEntity);
		mItemViewHolder.list_item_layout.setTag(songEntity);
		mItemViewHolder.send_song_view.setTag(songEntity);
		// The play state is read from the song itself, so the rows reflect whatever state
		// PlayerCenter has set on each entity.
		PlayingState playState = songEntity.getPlayState();
		mItemViewHolder.song_name.setText(songEntity.songName);
		mItemViewHolder.song_singer.setText(songEntity.singer);

		// Example: sendTimes 12 is shown as "12人已点送" (12 people have sent it).
		mItemViewHolder.song_sendnum.setText(songEntity.sendTimes+"人已点送");
		// A blank label hides the description view; otherwise the label shows in square brackets,
		// for example "[new]".
		if(StringUtil.isBlank(songEntity.label)){
			mItemViewHolder.tvDestription.setVisibility(View.GONE);
		}else{
			mItemViewHolder.tvDestription.setVisibility(View.VISIBLE);
			mItemViewHolder.tvDestription.setText("["+songEntity.label+"]");
		}
		mItemViewHolder.send_song.setText("送给TA");
		mItemViewHolder.play_status_view.setPlayState(playState, true);

		// PLAYING and PAUSE show the bar at the current progress. STOP and WAITING use INVISIBLE,
		// which keeps the bar's space so row height does not change.
		switch (playState.getPlayStatus()) {
		case PlayingState.PLAYING:
			mItemViewHolder.progressBar.setVisibility(View.VISIBLE);
			mItemViewHolder.progressBar.setProgress(playState.getPlayProgress());
			break;
		case PlayingState.PAUSE:
			mItemViewHolder.progressBar.setVisibility(View.VISIBLE);
			mItemViewHolder.progressBar.setProgress(playState.getPlayProgress());
			break;
		case PlayingState.STOP:
			mItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
			break;
		case PlayingState.WAITING:
			mItemViewHolder.progressBar.setVisibility(View.INVISIBLE);
			break;
		}
		return view;
	}

	/**
	 * Each playback change refreshes the whole list, collecting the data again from the component,
	 * not just the affected row.
	 */
	private PlayerCenter.IPlayStateCallBack mPlayStateCallBack = new PlayerCenter.IPlayStateCallBack() {

		@Override
		public void onPlayStateChange() {
			notifyDataSetChanged();	
		}
	};

	class ItemViewHolder {
		@ViewInject(R.id.song_progressbar)
		public ProgressBar progressBar;
		@ViewInject(R.id.song_item_layout)
		public LinearLayout list_item_layout;
		@ViewInject(R.id.send_song)
		public TextView send_song;
		@ViewInject(R.id.send_song_view)
		public View send_song_view;
		@ViewInject(R.id.play_status_view)
		public PlayStateImageView play_status_view;
		@ViewInject(R.id.play_view)
		public View play_view;
		@ViewInject(R.id.song_name)
		public TextView song_name;
		@ViewInject(R.id.song_sendnum)
		public TextView song_sendnum;
		@ViewInject(R.id.song_singer)
		public TextView song_singer;
		@ViewInject(R.id.song_description)
		public TextView tvDestription;

		public ItemViewHolder(View view) {
			ViewUtils.inject(this, view);
		}    

		@OnClick(R.id.play_view)
		private void onPlayClick(View v) {
			SongEntity songEntity=(SongEntity) v.getTag();
			// Column name and id are logged as empty strings because these songs are not opened
			// from a column.
			EventLogUtil.onEvent("play_home_column", "songid", songEntity.songNo,"singername", songEntity.singer,"songname", songEntity.songName,"columnname", "","columnid", "");
			PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, songEntity);
		}

		@OnClick(R.id.song_item_layout)
		private void onSongItemClick(View v) {
			SongEntity songEntity=(SongEntity) v.getTag();
			EventLogUtil.onEvent("play_home_column", "songid", songEntity.songNo,"singername", songEntity.singer,"songname", songEntity.songName,"columnname", "","columnid", "");
			PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, songEntity);
		}

		@OnClick(R.id.send_song_view)
		private void onSendSongClick(View v) {
			// This tap logs an order event instead of a play event and starts the song-request
			// screen with an empty third argument.
			SongEntity songEntity=(SongEntity) v.getTag();
			EventLogUtil.onEvent("order_home_column", "songid", songEntity.songNo,"singername", songEntity.singer,"songname", songEntity.songName,"columnname", "","columnid", "");
			ActivityJumper.startDiange(mActivity, songEntity, "");
		}
	}

}
