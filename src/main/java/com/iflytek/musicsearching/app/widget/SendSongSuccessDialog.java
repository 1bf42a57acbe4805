/*
 * Fills a fixed dialog layout with the song line, the title and the tip. Every button click goes
 * through one onClick, which dismisses the dialog and then calls the listener method for the
 * pressed button.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iflytek.musicsearching.R;

/**
 * 点歌送出后的提示框：歌曲信息、派送标题和提示，按钮转给 Listener（去记录、回首页、短信通知）。
 * 只带歌曲信息构造时没有 Listener，只显示歌曲和关闭。
 */
public class SendSongSuccessDialog extends Dialog implements View.OnClickListener {

	public interface Listener {
		void onGotoRecordView();

		void onToMain();

		void onSendSms();
	}

	private Listener mListener;

	public SendSongSuccessDialog(Context context, String songNo, String songName, String singer, String playUrl) {
		// The short form passes an empty tip and title and no listener, which hides the three
		// action buttons.
		this(context, songNo, songName, singer, playUrl, "", "", null);
	}

	public SendSongSuccessDialog(Context context, String songNo, String songName, String singer, String playUrl,
			String sendTip, String sendTitle, Listener listener) {
		super(context, R.style.MyDialog);
		mListener = listener;
		setContentView(R.layout.dialog_send_song_success);
		((TextView) findViewById(R.id.send_success_song_tv)).setText(songName + " - " + singer);
		((TextView) findViewById(R.id.send_success_title_tv)).setText(sendTitle);
		((TextView) findViewById(R.id.send_success_tip_tv)).setText(sendTip);
		// The action buttons appear only when there is a listener to receive them.
		int buttons = listener == null ? View.GONE : View.VISIBLE;
		for (int id : new int[] { R.id.send_success_record_btn, R.id.send_success_main_btn, R.id.send_success_sms_btn }) {
			findViewById(id).setVisibility(buttons);
			// Each button is still wired even when hidden, and onClick returns early when there is
			// no listener.
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.send_success_close_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses first, including close, which then matches none of the branches.
		dismiss();
		if (mListener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.send_success_record_btn) {
			mListener.onGotoRecordView();
		} else if (id == R.id.send_success_main_btn) {
			mListener.onToMain();
		} else if (id == R.id.send_success_sms_btn) {
			mListener.onSendSms();
		}
	}
}
