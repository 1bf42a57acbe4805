/*
 * Binds received-song records from an entities manager into list rows. Each row shows the song or
 * anchor title, a timestamped line naming the sender (looked up from contacts) and a play-state
 * icon. getView reuses rows through a tag-held holder, then initView rebinds the text and rewires
 * every click listener on each call, because a recycled row may have shown another record. Tapping
 * the song area toggles playback through the global PlayerCenter, passing a callback that redraws
 * the list. Other row actions open a fixed return column or delete the record after a confirm
 * dialog.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.app.widget.SendSongSuccessDialog;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.ReceiveRecordEntity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.res.SongInfoEntity;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.string.StringUtil;

public class ReceiveRecordPagerAdapter extends AbsEntitiesAdapter<ReceiveRecordEntity> {
       public interface OnClickDeleteItemListener{
              void OnClickDeleteItem(ReceiveRecordEntity item);
       }

       /**
        * Caches the row's child views once per inflated row, so recycled rows skip the
        * findViewById lookups.
        */
       private class PresenteeRecordItemViewHolder {
              public TextView song_name;
              public TextView singer_name;
              public PlayStateImageView play_status;
              public TextView timeAndStatus;
              public LinearLayout song_info_layout;
              public ImageView commaImage;

              public TextView returnback;
              public TextView delete_item;
              private TextView share;
              public LinearLayout ly_returnback;
              public View line_returnback;
              public LinearLayout ly_share;
              public View line_share;

       }

       /**
        * Shared by every playOrPause call from this adapter; redrawing all rows on each state
        * change keeps every row's play icon matched to the player.
        */
       private PlayerCenter.IPlayStateCallBack mPlayStateCallBack = new PlayerCenter.IPlayStateCallBack() {
              @Override
              public void onPlayStateChange() {
                     notifyDataSetChanged();
              }
       };

       public ReceiveRecordPagerAdapter(Context mContext, IEntitiesManager<ReceiveRecordEntity> entitiesManager) {
              super(mContext, entitiesManager);
       }

       @Override
       public View getView(int position, View itemView, ViewGroup parent) {
              PresenteeRecordItemViewHolder holder = null;
              // A null itemView means no recycled row is available, so a new row is inflated and
              // its holder is stored as the view tag for later reuse.
              if (null == itemView) {
                     itemView = LayoutInflater.from(this.mContext).inflate(R.layout.view_presenteerecord_item, null);
                     holder = new PresenteeRecordItemViewHolder();
                     initHolder(itemView, holder);
                     itemView.setTag(holder);
              } else {
                     holder = (PresenteeRecordItemViewHolder) itemView.getTag();
              }

              ReceiveRecordEntity item = getItem(position);
              // Runs on both the new and the recycled path, so everything a row shows must be set
              // inside initView.
              initView(position, itemView, parent, holder, item);
              return itemView;
       }

       /**
        * Looks up every child once; commaImage comes from the view id imageView1, and
        * timeAndStatus from time_status_tv.
        */
       private void initHolder(View itemView, PresenteeRecordItemViewHolder holder) {
              holder.play_status = (PlayStateImageView) itemView.findViewById(R.id.play_status);
              holder.share = (TextView) itemView.findViewById(R.id.share);
              holder.song_name = (TextView) itemView.findViewById(R.id.song_name);
              holder.singer_name = (TextView) itemView.findViewById(R.id.singer_name);
              holder.returnback = (TextView) itemView.findViewById(R.id.returnback);
              holder.delete_item = (TextView) itemView.findViewById(R.id.delete_item);
              holder.commaImage = (ImageView) itemView.findViewById(R.id.imageView1);
              holder.song_info_layout = (LinearLayout) itemView.findViewById(R.id.song_info_layout);
              holder.ly_returnback = (LinearLayout) itemView.findViewById(R.id.returnback_ly);
              holder.line_returnback = itemView.findViewById(R.id.returnback_line);
              holder.ly_share = (LinearLayout) itemView.findViewById(R.id.ly_share);
              holder.line_share = itemView.findViewById(R.id.share_line);
              holder.timeAndStatus = (TextView) itemView.findViewById(R.id.time_status_tv);
       }

       public void initView(int position, View itemView, ViewGroup parent, PresenteeRecordItemViewHolder holder,
              final ReceiveRecordEntity item) {

              // Anchor fields are used only when resourceType equals "8" ignoring case and
              // anchorInfo is present; otherwise the song name and singer come from songInfo when
              // it exists.
              if (StringUtil.equalsIgnoreCase(item.resourceType, "8") && item.anchorInfo != null) {
                     holder.song_name.setText(item.anchorInfo.recordTitle);
                     holder.singer_name.setText(item.anchorInfo.anchorName);
              } else if (item.songInfo != null) {
                     holder.song_name.setText(item.songInfo.songName);
                     holder.singer_name.setText(item.songInfo.singer);
              }

              // 获取发送人名字
              item.senderName = ContactComponet.getInstance().getPeople(item.sendeTelno);
              // 设置发送时间
              String times = TimestampUtil.getTimeInfo(item.sendTime);
              // Builds the status line as HTML: the time and the receive word in grey, the sender
              // name in the accent colour, and the closing text in grey again; Html.fromHtml turns
              // the font tags into coloured spans.
              String string = "<font color=\"#666666\">" + times + " 收到 </font><font color=\"#00cc99\">" + item.senderName
                     + "</font><font color=\"#666666\"> 送的歌</font>";
              holder.timeAndStatus.setText(Html.fromHtml(string));
              ((View) holder.returnback.getParent()).setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            // Logs the tap with the record id. It then fills a SongColumnEntity
                            // with fixed number, names, description and picture, and hands it with
                            // the record to ActivityJumper.startReturnColumn.
                            EventLogUtil.onEvent("click_myrec_return", "recid", item.sendRecordId);
                            SongColumnEntity entity = new SongColumnEntity();
                            entity.progNo = "1010000000";
                            entity.name = "感谢有你";
                            entity.title = "感谢有你";
                            entity.desc = "感谢有TA，带给我们精彩或是离开";
                            entity.songProgProp = new SongColumnEntity.SongProgProp();
                            entity.songProgProp.picture = "http://files.example/prog/ganenda.jpg";
                            ActivityJumper.startReturnColumn(mContext, entity, item);
                     }
              });

              ((View) holder.delete_item.getParent()).setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                            showDeleteRecordItem(item);
                     }
              });

              ((View) holder.share.getParent()).setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                            showShareDialog(item);

                     }
              });

              // Text colours are set on every bind so recycled rows never keep another state's
              // colours.
              holder.song_name.setTextColor(Color.parseColor("#282828"));
              holder.singer_name.setTextColor(Color.parseColor("#999999"));
              holder.play_status.setPlayState(item.getPlayState(), true);

              // Passes the record's play lists to playOrPause, so a second tap on a playing record
              // goes through the same toggle.
              holder.song_info_layout.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                            PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, item.getPlayLists());
                     }
              });
              // On every bind the return action and its divider are shown and the share layout and
              // its divider are hidden, whatever the record.
              holder.line_returnback.setVisibility(View.VISIBLE);
              holder.ly_returnback.setVisibility(View.VISIBLE);
              holder.ly_share.setVisibility(View.GONE);
              holder.line_share.setVisibility(View.GONE);
       }

       /**
        * Logs the share event, then copies the song number, name, singer and play URL from the
        * record's songInfo into a SendSongSuccessDialog and shows it.
        */
       protected void showShareDialog(ReceiveRecordEntity item) {
              EventLogUtil.onEvent("click_myrec_share", "recid", item.sendRecordId);
              // 创建分享弹出框
              SongInfoEntity songInfo = item.songInfo;
              SendSongSuccessDialog shareDlg = new SendSongSuccessDialog(mContext, songInfo.songNo, songInfo.songName,
                     songInfo.singer, songInfo.playUrl);
              shareDlg.show();
       }

       /**
        * Nothing changes until the user confirms. On confirm, playback is paused if it comes from
        * one of the record's play lists, then the event is logged and the record is removed
        * through the entities manager. A loading dialog with an empty message appears only when
        * removal returns true; a false result shows nothing.
        */
       protected void showDeleteRecordItem(final ReceiveRecordEntity item) {
              DialogFactory.create(DialogFactory.DialogType.CONFRIM, this.mContext, "确定删除吗？", new DialogFactory.DialogListener() {

                     @Override
                     public void onClickResult() {
                            PlayerCenter.gloablInstance().pauseIfinPlayList(item.getPlayLists());
                            EventLogUtil.onEvent("click_myrec_delete", "recid", item.sendRecordId);
                            boolean isSuccess = entitiesManager.removeEntity(item);
                            // 给用户提示一下删除的结果
                            if (isSuccess) {
                                   DialogFactory.createLoadingDlg(mContext, "", true).show();
                            }
                     }
              }).show();

       }
       @Deprecated
       private void deleteRecordItem(final ReceiveRecordEntity item) {
       }
}
