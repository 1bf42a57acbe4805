/*
 * Binds each song of a theme column into a list row showing name, singer, send count, an optional
 * label and playback state, and wires the row's play and send buttons. getView reuses rows through
 * an ItemViewHolder kept as the view tag, then reads the song's PlayingState to set the play icon
 * and progress bar. Play taps log an event and pass the song to the shared PlayerCenter together
 * with mPlayStateCallBack. Its state-change callback calls notifyDataSetChanged, so visible rows
 * are rebound with fresh progress. Send taps log an event and branch on send_from, either
 * returning the song to the calling activity or opening a song-sending screen.
 */
package com.iflytek.musicsearching.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.fragment.ThemeColumnFragment;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;

public class ThemeColumnsAdatper extends AbsEntitiesAdapter<SongEntity> {

    /**
     * 同歌曲点送页面交互专用Code
     */
    private ThemeColumnFragment.SEND_FROM send_from;

    /**
     * Used both as the result target and for finishing in the send branch, and as the starting
     * point for ActivityJumper screens.
     */
    private Activity mActivity;
    /**
     * Supplies title and progNo for every logged event and the scene number for the default send
     * branch.
     */
    private SongColumnEntity mColumn;

    public ThemeColumnsAdatper(Activity activity, IEntitiesManager<SongEntity> entitiesManager,
                               ThemeColumnFragment.SEND_FROM send_from, SongColumnEntity column, DiangeEntity diangeEntity) {
        super(activity, entitiesManager);
        this.send_from = send_from;
        this.mActivity = activity;
        this.mColumn = column;
        this.diangeEntity = diangeEntity;
    }

    /**
     * Set from the constructor and possibly null; only the return-back and birthday send branches
     * read it.
     */
    private DiangeEntity diangeEntity;

    /**
     * Caches the row's child views so a recycled convertView skips the findViewById lookups.
     */
    public static class ItemViewHolder {
        public PlayStateImageView play_status_view;
        public LinearLayout list_item_layout;
        public View play_view;
        public TextView song_name, song_singer, song_sendnum, send_song;
        public TextView tvDestription;
        public View send_song_view;
        public ProgressBar progressBar;
    }

    /**
     * Everything below the holder setup runs on every bind, because a recycled row must drop the
     * previous song's text, visibility and listeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            // With a null parent the inflated root gets no layout params from the ListView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_songlist_item,null);
            holder.list_item_layout = (LinearLayout)convertView.findViewById(R.id.song_item_layout);
            holder.play_view = convertView.findViewById(R.id.play_view);
            holder.play_status_view = (PlayStateImageView)convertView.findViewById(R.id.play_status_view);
            holder.song_name = (TextView)convertView.findViewById(R.id.song_name);
            holder.song_singer = (TextView)convertView.findViewById(R.id.song_singer);
            holder.song_sendnum = (TextView)convertView.findViewById(R.id.song_sendnum);
            holder.tvDestription = (TextView)convertView.findViewById(R.id.song_description);
            holder.send_song_view = convertView.findViewById(R.id.send_song_view);
            holder.send_song = (TextView)convertView.findViewById(R.id.send_song);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.song_progressbar);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        final SongEntity item = getItem(position);
        PlayingState playState = item.getPlayState();
        holder.song_name.setText(item.songName);
        holder.song_singer.setText(item.singer);
        // Shows the send count followed by a fixed suffix; for example, a sendTimes of 12 displays
        // as "12人已点送".
        holder.song_sendnum.setText(item.sendTimes+"人已点送");

        if (StringUtil.isBlank(item.label)){
            // 如果说是空的话，就隐藏
            holder.tvDestription.setVisibility(View.GONE);
        }else{
            holder.tvDestription.setVisibility(View.VISIBLE);
            holder.tvDestription.setText("["+item.label+"]");
        }

        // The same button reads as a song-order action in a normal column and as a selection
        // action in every other send_from mode.
        if (send_from.equals(ThemeColumnFragment.SEND_FROM.SEND_FROM_NORMAL_COLUMN)){
            holder.send_song.setText("点歌");
        }else{
            holder.send_song.setText("选择");
        }

        // The play icon is updated for every status, while the switch below only controls the
        // progress bar.
        holder.play_status_view.setPlayState(playState, true);
        // progress is shown only for statuses 1 and 2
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
        }

        // A new listener is attached on each bind so that it captures this position's item rather
        // than the song a recycled row showed before.
        holder.play_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogUtil.onEvent("play_column",
                        "songid", item.songNo,
                        "singername", item.singer,
                        "songname", item.songName,
                        "columnname", mColumn.title,
                        "columnid", mColumn.progNo);
                // Passing mPlayStateCallBack lets PlayerCenter report later state changes back to
                // this adapter.
                PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, item);
            }
        });
        // Tapping anywhere on the row does the same as tapping the play view: it logs the same
        // event and toggles playback.
        holder.list_item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogUtil.onEvent("play_column",
                        "songid", item.songNo,
                        "singername", item.singer,
                        "songname", item.songName,
                        "columnname", mColumn.title,
                        "columnid", mColumn.progNo);
                PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, item);
            }
        });
        holder.send_song_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogUtil.onEvent("order_column",
                        "songid", item.songNo,
                        "singername", item.singer,
                        "songname", item.songName,
                        "columnname", mColumn.title,
                        "columnid", mColumn.progNo);
                // In preview-select mode the song goes back to the caller as a Serializable or
                // Parcelable extra, and the activity finishes with RESULT_OK.
                if (send_from.equals(ThemeColumnFragment.SEND_FROM.SEND_FROM_PREVIEW_SELECT)){
                    Intent intent = new Intent();
                    intent.putExtra("AppDefine.IntentExtra.SELECT_SONG_ENTITY_INTO", item);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }else if (send_from.equals(ThemeColumnFragment.SEND_FROM.SEND_FROM_RETURN_BACK)){
                    // In return-back mode, a present diangeEntity sends the song within that
                    // entity's context; otherwise the scene argument is an empty string.
                    if (diangeEntity != null){ //当音乐列表属于某个好友的时候
                        ActivityJumper.startDiange(mActivity, diangeEntity, item);
                    }else{
                        ActivityJumper.startDiange(mActivity, item, "");
                    }
                }else if (send_from.equals(ThemeColumnFragment.SEND_FROM.SEND_FROM_BIRTH)){
                    ActivityJumper.startBirthDiange(mActivity,diangeEntity,item);
                }else {
                    // The default branch, normal column included, dereferences songProgProp, so
                    // the column must carry one.
                    ActivityJumper.startDiange(mActivity, item, mColumn.songProgProp.sceneno);
                }
            }
        });

        return convertView;
    }

    /**
     * Every reported state change rebinds all visible rows, which is how the progress bars and
     * play icons stay current while a song plays.
     */
    private PlayerCenter.IPlayStateCallBack mPlayStateCallBack = new PlayerCenter.IPlayStateCallBack() {
        @Override
        public void onPlayStateChange() {
            notifyDataSetChanged();
        }
    };

}
