/*
 * Shows mixed search results from one list of Objects: Strings become section headers,
 * SongColumnEntity items become album rows, and SongEntity items become song rows. One layout
 * holds all four sections; each bind hides them all, then shows the one that matches the item's
 * type. mIsSelected switches between ordinary search and selection mode. It changes the button
 * label, the column detail action and the event labels. It also decides whether the send button
 * opens the order page or returns the song to the calling activity and finishes it. Playback goes
 * through PlayerCenter with a callback that refreshes the list.
 */
package com.iflytek.musicsearching.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchColumnsAdapter extends AbsEntitiesAdapter<Object> {
	private Fragment mFragment;
	private Activity mActivity;
    /**
     * When false, String header items are bound with every section hidden, so they show no header.
     */
    private boolean mIsTextSearch = true;
    private boolean mIsSelected;
	private PlayerCenter.IPlayStateCallBack mPlayStateCallBack = new PlayerCenter.IPlayStateCallBack() {
		@Override
		public void onPlayStateChange() {
			notifyDataSetChanged();
		}
	};

	/**
	 * The fragment must already be attached, because getActivity supplies both the adapter context
	 * and the activity used to return a result.
	 */
	public SearchColumnsAdapter(Fragment fragment,IEntitiesManager<Object> entitiesManager,boolean isSelected) {
		super(fragment.getActivity(), entitiesManager);
		mFragment = fragment;
		mActivity =fragment.getActivity();
		mIsSelected = isSelected;
	}

    public void setTextSearch(boolean isText) {
        this.mIsTextSearch = isText;
    }

	/**
	 * 条目类型总数
	 */
	@Override
	public int getViewTypeCount() {
		// Three types, numbered zero to two, matching the values getItemViewType returns.
		return 3;
	}

	/**
	 * 指定索引指向的条目类型
	 */
	@Override
	public int getItemViewType(int position) {
		// Maps String to 0, SongColumnEntity to 1 and SongEntity to 2; the type decides which
		// section getView reveals.
		int type = 0;
		if (getItem(position) instanceof String) {
			type = 0;
		} else if (getItem(position) instanceof SongColumnEntity) {
			type = 1;
		} else if (getItem(position) instanceof SongEntity) {
			type = 2;
		}
		return type;
	}

	@Override
	public View getView(int position, View itemView, ViewGroup parent) {
		ItemViewHolder holder = null;
		// Every type inflates the same layout, so a recycled row of any type can be rebound as any
		// other.
		if (null == itemView) {
			holder = new ItemViewHolder();
			itemView = LayoutInflater.from(mContext).inflate(R.layout.view_searchlist_item,
					null);
			holder.album_top_item_layout=itemView.findViewById(R.id.search_album_top_item);
			holder.album_theme_view=(TextView) itemView.findViewById(R.id.theme_top);
			holder.album_item_layout=itemView.findViewById(R.id.search_album_item);
			holder.album_pic=(ImageView) itemView.findViewById(R.id.album_pic);
			holder.album_name=(TextView) itemView.findViewById(R.id.album_name);
			holder.album_hot=(TextView) itemView.findViewById(R.id.album_hot);

			holder.song_top_item_layout=itemView.findViewById(R.id.search_song_top_item);
			holder.song_item_num=(TextView) itemView.findViewById(R.id.search_song_num);
			holder.song_item_layout=itemView.findViewById(R.id.search_song_item);
			holder.song_name=(TextView) itemView.findViewById(R.id.song_name);
			holder.song_singer=(TextView) itemView.findViewById(R.id.song_singer);
			holder.song_sendnum=(TextView) itemView.findViewById(R.id.song_sendnum);
			holder.tvDestription = (TextView) itemView.findViewById(R.id.song_description);
			holder.send_song_view=itemView.findViewById(R.id.send_song_view);
			holder.send_song=(TextView) itemView.findViewById(R.id.send_song);
			holder.list_item_layout=(LinearLayout) itemView.findViewById(R.id.song_item_layout);
			holder.play_view=itemView.findViewById(R.id.play_view);
			holder.play_status_view=(PlayStateImageView) itemView.findViewById(R.id.play_status_view);
			holder.progressBar=(ProgressBar) itemView.findViewById(R.id.song_progressbar);
			itemView.setTag(holder);
		} else {
			holder = (ItemViewHolder) itemView.getTag();
		}
		// Hides all four sections first, because a recycled row may still show the section of its
		// previous item.
		holder.album_item_layout.setVisibility(View.GONE);
		holder.song_item_layout.setVisibility(View.GONE);
		holder.album_top_item_layout.setVisibility(View.GONE);
		holder.song_top_item_layout.setVisibility(View.GONE);
		final int type = getItemViewType(position);
		switch (type) {
		case 0:
			String songNum = (String) getItem(position);
            if (!mIsTextSearch) {
                break;
            }

			// A blank string shows the album header; any other string, for example "20", shows the
			// song header with that text.
			if (StringUtil.isBlank(songNum)) {
				holder.album_top_item_layout.setVisibility(View.VISIBLE);
			} else {
				holder.song_top_item_layout.setVisibility(View.VISIBLE);
				holder.song_item_num.setText(songNum);
			}

			break;

		case 1:
			holder.album_item_layout.setVisibility(View.VISIBLE);
			final SongColumnEntity albumInfo = (SongColumnEntity) getItem(position);
			// Falls back to the default drawable when there is no icon, so a recycled ImageView
			// never keeps another album's picture.
			if (albumInfo.songProgProp != null
					&& StringUtil.isNotBlank(albumInfo.songProgProp.icon)) {
				ImageLoader.getInstance().displayImage(albumInfo.songProgProp.icon, holder.album_pic);
			} else {
                holder.album_pic.setImageResource(R.drawable.default_square_01);
            }
			holder.album_name.setText(albumInfo.title);
			if (albumInfo.songProgProp != null) {
				// Shows the prop's count followed by the unit character, so a count of 15 reads
				// "15首"; with no prop the text is cleared.
				holder.album_hot.setText(albumInfo.songProgProp.count+"首");
			} else {
				holder.album_hot.setText("");
			}
			holder.album_item_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens column detail with a preview action string in selection mode and the
					// plain action string otherwise.
					if(mIsSelected){
						ActivityJumper.startColumnDetail(mFragment,albumInfo,"com.iflytek.item.action.preview.ColumnDetailActivity");
					}else{
						ActivityJumper.startColumnDetail(mFragment,albumInfo,"com.iflytek.item.action.ColumnDetailActivity");
					}
					
				}
			});
			break;

		case 2:
			holder.song_item_layout.setVisibility(View.VISIBLE);
			final SongEntity songInfo = (SongEntity) getItem(position);
			// Read once per bind; the callback's refresh rebinds the row, which updates the icon
			// and progress bar.
			final PlayingState playState = songInfo.getPlayState();

			holder.song_name.setText(songInfo.songName);
			holder.song_singer.setText(songInfo.singer);
			// sendTimes is concatenated before the suffix, so 120 shows as "120人已点送".
			holder.song_sendnum.setText(songInfo.sendTimes+"人已点送");
            // A blank label hides the description; otherwise it shows in brackets, so "live"
            // becomes "[live]".
            if (StringUtil.isBlank(songInfo.label)) {
                holder.tvDestription.setVisibility(View.GONE);
            } else {
                holder.tvDestription.setVisibility(View.VISIBLE);
                holder.tvDestription.setText("[" + songInfo.label + "]");
            }
			
			if (mIsSelected) {
				holder.send_song.setText("选择");
			} else {
				holder.send_song.setText("点歌");
			}
			
			holder.play_status_view.setPlayState(playState, true);

			// PLAYING and PAUSE show the bar with the current progress; STOP and WAITING hide it
			// with INVISIBLE, which keeps its space; any other status leaves the bar as it was.
			switch (playState.getPlayStatus()) {
			case PlayingState.STOP:
				holder.progressBar.setVisibility(View.INVISIBLE);
				break;
			case PlayingState.PLAYING:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(playState.getPlayProgress());
				break;
			case PlayingState.PAUSE:
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(playState.getPlayProgress());
				break;
			case PlayingState.WAITING:
				holder.progressBar.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
			// The play button and the whole row run the same handler: log with a source label set
			// by mode, then toggle this song in the global player.
			holder.play_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//播放打点
					if(mIsSelected){
						EventLogUtil.onEvent("play_searchpage", "songid",songInfo.songNo,"singername",songInfo.singer ,"songname",songInfo.songName, "from", "换首歌");
					}else{
						EventLogUtil.onEvent("play_searchpage", "songid",songInfo.songNo,"singername",songInfo.singer ,"songname",songInfo.songName, "from", "搜索");
					}
					PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack,songInfo);
				}
			});
			// 整个条目点击播放或暂停
			holder.list_item_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//播放打点
					if(mIsSelected){
						EventLogUtil.onEvent("play_searchpage", "songid",songInfo.songNo,"singername",songInfo.singer ,"songname",songInfo.songName, "from", "换首歌");
					}else{
						EventLogUtil.onEvent("play_searchpage", "songid",songInfo.songNo,"singername",songInfo.singer ,"songname",songInfo.songName, "from", "搜索");
					}
					PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack,songInfo);
				}
			});
			// 点歌按钮：跳转点歌页面或返回所选歌曲
			holder.send_song_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Normal mode logs the event and opens the order page for this song. Selection
					// mode puts the song into a result Intent, sets RESULT_OK and finishes the
					// activity.
					if(!mIsSelected){
						EventLogUtil.onEvent("order_searchpage", "songid",songInfo.songNo,"singername",songInfo.singer ,"songname",songInfo.songName, "from", "搜索");
						//跳转点歌页面
						ActivityJumper.startDiange(mContext,songInfo,"");
					}else{
						//换首歌打点
						EventLogUtil.onEvent("order_searchpage", "songid",songInfo.songNo,"singername",songInfo.singer ,"songname",songInfo.songName, "from", "换首歌");
						Intent intent = new Intent();
						// The receiving activity must read the song back under this exact literal
						// key.
						intent.putExtra("AppDefine.IntentExtra.SELECT_SONG_ENTITY_INTO",songInfo);
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				}
			});
			break;
		default:
			break;
		}
		return itemView;
	}

	/**
	 * Public static holder whose fields cover every section of the shared layout, so one holder
	 * serves all three item types.
	 */
	public static class ItemViewHolder {
		
		public View  album_top_item_layout;
		public TextView album_theme_view;
		
		public View album_item_layout;
		public ImageView album_pic;
		public TextView album_name;
		public TextView album_hot;
		
		public View song_top_item_layout;
		public TextView song_item_num;
		
		public View song_item_layout;
		public TextView song_name;
		public TextView song_singer;
		public TextView song_sendnum;
        public TextView tvDestription;
		public View  send_song_view;
		public TextView send_song;
		
		public PlayStateImageView  play_status_view;
		public View play_view;
		public ProgressBar progressBar;
	    public LinearLayout list_item_layout;
	}
}
