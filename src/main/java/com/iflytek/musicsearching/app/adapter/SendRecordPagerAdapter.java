/*
 * Shows the user's record of sent songs, one row per SendRecordEntity from the inherited entities
 * manager. getView reuses or inflates a row, and initItemView then fills in the title, the
 * receiver text and a coloured time/status line chosen by getPresentStatus. It also wires click
 * handlers for forwarding, deleting, retrying and preview playback. A retry builds a
 * DiangeController and shows a loading dialog only when send() accepts the request; on success it
 * passes the result back through updateEntity when the manager is a SendRecordListComponet. Player
 * state changes reach the adapter through mPlayStateCallBack, which redraws every row so the play
 * icons follow the player.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.app.widget.SendSongSuccessDialog;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.componet.model.res.SongInfoEntity;
import com.iflytek.musicsearching.componet.user.SendRecordListComponet;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 赠送歌曲列表adapter
 * 
 */
public class SendRecordPagerAdapter extends AbsEntitiesAdapter<SendRecordEntity> {
	/** 发送成功 */
	private static final int PRESENT_STATUS_SUCCEEDED = 0;

	/** 发送失败 */
	private static final int PRESENT_STATUS_FAILED = 1;

	/** 等待送出 */
	private static final int PRESENT_STATUS_WAITING = 2;

	/**
	 * Loaded in the constructor and given a linear interpolator, so the animation runs at a
	 * constant speed instead of easing in and out.
	 */
	private Animation mWaitingAnimation;

	/**
	 * Points to the holder of the row that getView bound most recently; each call overwrites it,
	 * so it refers to the current row only during that call.
	 */
	private PresentRecordItemViewHolder holder;
	/**
	 * Passed to PlayerCenter on every preview click, so any change in play state redraws the whole
	 * list and each row's play_status icon matches the player.
	 */
	private PlayerCenter.IPlayStateCallBack mPlayStateCallBack = new PlayerCenter.IPlayStateCallBack() {
		@Override
		public void onPlayStateChange() {
			notifyDataSetChanged();
		}
	};

	/**
	 * Contact lookup that turns the receiver's phone number into a display name for the
	 * description line.
	 */
	private ContactComponet mCache;

	public SendRecordPagerAdapter(Context mContext, IEntitiesManager<SendRecordEntity> entitiesManager) {
		super(mContext, entitiesManager);

		mCache = ContactComponet.getInstance();

		mWaitingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.play_waiting_anim);
		mWaitingAnimation.setInterpolator(new LinearInterpolator());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated once, and xUtils fills the annotated holder fields. The holder is
		// stored as the tag, so a recycled row skips both inflation and view lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_presentrecord_item, null);
			holder = new PresentRecordItemViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (PresentRecordItemViewHolder)convertView.getTag();
		}

		initItemView(position, convertView, parent, holder, getItem(position));
		return convertView;
	}

	/**
	 * 初始化实体
	 */
	public void initItemView(int position, View convertView, ViewGroup parent, PresentRecordItemViewHolder holder,
			final SendRecordEntity item) {
		// The "8" check ignores case and also needs anchorInfo, so an anchor record without
		// anchorInfo falls back to songInfo. When neither is present, the two text views are left
		// unchanged.
		if (StringUtil.equalsIgnoreCase(item.resourceType, "8") && item.anchorInfo != null) {
			// 主播录音
			holder.song_name.setText(item.anchorInfo.recordTitle);
			holder.singer_name.setText(item.anchorInfo.anchorName);
		} else if (item.songInfo != null) {
			holder.song_name.setText(item.songInfo.songName);
			holder.singer_name.setText(item.songInfo.singer);
		}

		String telNo = item.receiverTelno;
		// The numeric status is turned into a string because getPresentStatus compares against
		// string codes.
		String status = String.valueOf(item.status);
		if (2 == item.sendType) {
		} 
		
		String showTime = item.sendTime;
		String name = mCache.getPeople(telNo);
		
		// A non-blank receiveDesc is used as an HTML template in which every ${user} is replaced
		// by the contact name, but only when a name was found. For example, "送给${user}" with the
		// name "A" becomes "送给A". Without a template, the text is "sendTo:" followed by the name.
		if (StringUtil.isNotBlank(item.receiveDesc)) {
			String descTemp = item.receiveDesc;
			if (StringUtil.isNotEmpty(name)) {
				descTemp = descTemp.replaceAll("\\$\\{user\\}", name);
			}
			holder.desc.setText(Html.fromHtml(descTemp));
		} else {
			holder.desc.setText("sendTo:" + name);
		}

		int nPresentStatus = getPresentStatus(status);
		String txtStatus = "";
		switch (nPresentStatus) {
		case PRESENT_STATUS_SUCCEEDED:
			// Successful records show the relative send time from TimestampUtil when sendTime is
			// present, then "成功接听" in green. Failed records show only "未接听" in red. Waiting
			// records always show the send time before "点送，正在送出" in blue.
			if(showTime != null){
				 txtStatus +=  TimestampUtil.getTimeInfo(showTime) + " ";
			}
			txtStatus += "成功接听";
			holder.timeAndStatus.setTextColor(Color.parseColor("#ff00cc99"));
			break;

		case PRESENT_STATUS_FAILED:
			txtStatus = "未接听";
			holder.timeAndStatus.setTextColor(Color.parseColor("#fff86666"));
			break;

		case PRESENT_STATUS_WAITING:
			txtStatus += TimestampUtil.getTimeInfo(item.sendTime) + "点送，";
			txtStatus += "正在送出";
			holder.timeAndStatus.setTextColor(Color.parseColor("#ff4d8df8"));
			break;

		default:
			break;
		}

		holder.timeAndStatus.setText(txtStatus);

		/** 点击---->赠送他人 */
		((View)holder.sendto_others.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the record id, then opens the send screen seeded with this record so the
				// song can go to someone else.
				EventLogUtil.onEvent("click_mysend_trans", "sendid", ""+item.sendRecordId);
				ActivityJumper.startDiange(mContext, item);
			}
		});

		/** 点击---->删除记录项 */
		((View)holder.delete_item.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteRecordItem(item);
			}
		});

		/** 点击---->再次送出 按钮 */
		((View)holder.share.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出dialog，再次发送
				showRetryDialog(item);
			}
		});

		/** 试听 */
		holder.play_status.setPlayState(item.getPlayState(), true);
		((View)holder.play_status.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles playback of this record's play list; the callback redraws the list when
				// the state changes.
				PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, item.getPlayLists());
			}
		});

		// Failed records show both the forward and retry sections. Every other status hides the
		// retry section and its divider with GONE, so they take up no space.
		if (nPresentStatus == PRESENT_STATUS_FAILED) {

			holder.line_sendto.setVisibility(View.VISIBLE);
			holder.ly_sendto.setVisibility(View.VISIBLE);

			holder.ly_share.setVisibility(View.VISIBLE);
			holder.line_share.setVisibility(View.VISIBLE);
		} else {

			holder.line_sendto.setVisibility(View.VISIBLE);
			holder.ly_sendto.setVisibility(View.VISIBLE);

			holder.ly_share.setVisibility(View.GONE);
			holder.line_share.setVisibility(View.GONE);
		}
	}

	/**
	 * 重试送出dialog
	 */
	protected void showRetryDialog(final SendRecordEntity item) {

		// Logs the retry, then builds a retry request from the existing record instead of starting
		// a new send.
		EventLogUtil.onEvent("click_mysend_retry", "sendid", ""+item.sendRecordId);
		DiangeEntity entity = DiangeEntity.Builder.createRetry(item);
		
		DiangeController diangeController = new DiangeController(entity);
		diangeController.setOnDiangeSendCallBack(new DiangeController.OnDiangeSendCallBack() {

			@Override
			public void onDiangeProgress(int progress) {
			}

			@Override
			public void onDiangeComplete(SendResult result, int error, String errormsg) {
				// Closes the loading dialog that was opened after send() accepted the request,
				// whether the send worked or not.
				DialogFactory.dismiss();

				// On success the stored record is updated with the new result, but only if the
				// manager is a SendRecordListComponet. Any error shows errormsg as a warning
				// toast.
				if (DiangeController.OnDiangeSendCallBack.NONE_ERROR == error) {
					// 重试发送成功
					if (entitiesManager instanceof SendRecordListComponet) {
						((SendRecordListComponet)entitiesManager).updateEntity(item, result);
					}

				} else {
					ToastFactory.showWarnToast(errormsg);
				}
			}
		});

		// When send() returns false, playback is not paused and no loading dialog appears, so
		// nothing is left waiting for the callback.
		if (diangeController.send()) {
			// 暂停播放
			PlayerCenter.gloablInstance().pause();
			DialogFactory.createLoadingDlg(mContext, "发送中", false).show();
		}
	}

	/**
	 * 显示分享对话框
	 */
	protected void showShareDialog(SendRecordEntity item) {
		// Needs item.songInfo to be non-null, because its fields are read without a check.
		EventLogUtil.onEvent("click_mysend_share", "sendid", ""+item.sendRecordId);
		SongInfoEntity songInfo = item.songInfo;
		SendSongSuccessDialog shareDlg = new SendSongSuccessDialog(mContext, songInfo.songNo, songInfo.songName,
				songInfo.singer, songInfo.playUrl);
		shareDlg.show();
	}

	/**
	 * 删除列表项
	 */
	protected void showDeleteRecordItem(final SendRecordEntity item) {
		// 是否确定删除
		DialogFactory.create(DialogFactory.DialogType.CONFRIM, mContext, "确定删除吗？", new DialogFactory.DialogListener() {

			// Runs only after the user confirms. Playback is paused only if this record's play
			// list is the one playing, and the loading dialog appears only when removeEntity
			// accepts the removal.
			@Override
			public void onClickResult() {
				// 暂停播放
				PlayerCenter.gloablInstance().pauseIfinPlayList(item.getPlayLists());

				EventLogUtil.onEvent("click_mysend_delete", "sendid", ""+item.sendRecordId);
				if (entitiesManager.removeEntity(item)) {
					DialogFactory.createLoadingDlg(mContext, "").show();
				}
			}
		}).show();
	}

	/**
	 * 获取赠送状态
	 */
	private int getPresentStatus(String status) {
		// Maps status codes as follows: "4" and "7" mean succeeded, and "0", "1" and "2" mean
		// waiting. Every other value, such as "3", "5" or "-1", counts as failed.
		if ("4".equals(status) || "7".equals(status)) {
			return PRESENT_STATUS_SUCCEEDED;
		} else if ("0".equals(status) || "1".equals(status) || "2".equals(status)) {
			return PRESENT_STATUS_WAITING;
		}
		return PRESENT_STATUS_FAILED;
	}

	/**
	 * The fields are filled by ViewUtils.inject through the ViewInject ids, so each id must exist
	 * in view_presentrecord_item.
	 */
	private class PresentRecordItemViewHolder {
		// 歌曲信息
		@ViewInject(R.id.song_name)
		public TextView song_name;
		@ViewInject(R.id.singer_name)
		public TextView singer_name;

		// 时间与状态
		@ViewInject(R.id.time_status_tv)
		public TextView timeAndStatus;

		// 接收人信息
		@ViewInject(R.id.desc_tv)
		public TextView desc;

		// 播放进度条
		@ViewInject(R.id.song_progressbar)
		public ProgressBar progressBar;

		@ViewInject(R.id.play_status)
		public PlayStateImageView play_status;

		@ViewInject(R.id.delete_item)
		public TextView delete_item;

		@ViewInject(R.id.sendto_others)
		public TextView sendto_others;
		@ViewInject(R.id.share)
		public TextView share;
		@ViewInject(R.id.ly_sendto_others)
		public LinearLayout ly_sendto;
		@ViewInject(R.id.ly_share)
		public LinearLayout ly_share;

		@ViewInject(R.id.line_sendto)
		public View line_sendto;
		@ViewInject(R.id.share_line)
		public View line_share;
	}
}
