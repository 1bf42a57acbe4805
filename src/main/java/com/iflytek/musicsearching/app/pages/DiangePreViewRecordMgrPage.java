/*
 * Manages the voice-recording area of a song preview: the entry button that starts recording, a
 * done layout with playback and delete, and the duration label. It shares an AACRecorder with
 * DiangePreViewRecordPage, which shows the recording page. This class reads getRecordedEntity() to
 * choose the layout and what to play. Playback goes through the global PlayerCenter with
 * recordPlayerCallBack, whose state changes switch the play icon between an animation and a still
 * image. setContentView must run before show, hide or any click, since it binds the views and
 * loads the animation.
 */
package com.iflytek.musicsearching.app.pages;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.AACRecorder;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class DiangePreViewRecordMgrPage {
	
	private Logger logger = Logger.log2File("DiangePreViewRecordMgrPages");

	// UI
	@ViewInject(R.id.preview_record_setting_layout)
	private View preview_record_setting_layout;
	@ViewInject(R.id.preview_record_time_tv)
	private TextView preview_record_time_tv;// 录音时间
	@ViewInject(R.id.preview_record_mgr_delete)
	private ImageView preview_record_mgr_rerecord;
	@ViewInject(R.id.preview_record_mgr_play)
	private ImageView preview_record_mgr_play;

	@ViewInject(R.id.preview_record_mgr_done_layout)
	private RelativeLayout preview_record_mgr_done_layout;
	@ViewInject(R.id.preview_record_mgr_unstart_layout)
	private RelativeLayout preview_record_mgr_unstart_layout;

	@ViewInject(R.id.preview_enter_record_imv)
	private ImageView preview_enter_record_imv;
	@ViewInject(R.id.preview_enter_record_tv)
	private TextView preview_enter_record_tv;
	
	// 播放状态
	@ViewInject(R.id.preview_record_time_tv)
	private AnimationDrawable playDrawable;

	private AACRecorder aacRecorder;

	private DiangePreViewRecordPage recordPage;
	private DiangeController diangeController;

	/**
	 * Only stores collaborators; views are bound later by setContentView.
	 */
	public DiangePreViewRecordMgrPage(DiangeController diangeController,
			DiangePreViewRecordPage recordPage, AACRecorder aacRecorder) {
		this.diangeController = diangeController;
		this.recordPage = recordPage;
		this.aacRecorder = aacRecorder;
	}

	public void setContentView(Fragment fragment, View mRootView) {
		ViewUtils.inject(this, mRootView);
		// playDrawable is loaded from the animation resource after injection, so this value is the
		// one used by updateRecordPlayView.
		playDrawable = (AnimationDrawable) fragment.getActivity().getResources()
				.getDrawable(R.drawable.preview_record_play_anim);
	}

	@OnClick({ R.id.preview_enter_record_imv,
			R.id.preview_record_mgr_delete })
	public void onClick(View v) {
		switch (v.getId()) { // 录音
		case R.id.preview_enter_record_imv:

			// Shared playback is paused before the record page opens and starts recording.
			PlayerCenter.gloablInstance().pause();
			
			recordPage.show();
			recordPage.startBtnClick();

			break;
		case R.id.preview_record_mgr_delete: // 清空
			EventLogUtil.onEvent("record_delete");
			// Delete goes back to the not-started layout and stops the player only if this
			// recording itself is playing. It then clears the recording from the controller and
			// ends the recorder.
			preview_record_mgr_done_layout.setVisibility(View.GONE);
			preview_record_mgr_unstart_layout.setVisibility(View.VISIBLE);
			if(aacRecorder.getRecordedEntity() != null
					&& aacRecorder.getRecordedEntity().getPlayState().
					getPlayStatus() == PlayingState.PLAYING){
				PlayerCenter.gloablInstance().stop();
			}
			diangeController.setRecordInfo(null);
			aacRecorder.exit();
			break;
		}
	}

	/**
	 * 录完音后，更新录音试听的区域View
	 */
	public void updateRecordOkView() {
		preview_record_mgr_done_layout.setVisibility(View.VISIBLE);
		preview_record_mgr_unstart_layout.setVisibility(View.GONE);
	}

	/**
	 * 初始化时，或者真确点歌后，更新录音试听的区域View
	 */
	public void updateRecordNoOkView() {
		preview_record_mgr_done_layout.setVisibility(View.GONE);
		preview_record_mgr_unstart_layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * A null entity leaves the icon unchanged. While playing, the animation starts only if it is
	 * not already running, so repeated PLAYING callbacks don't restart it; other states show the
	 * still frame.
	 */
	public void updateRecordPlayView(RecordEntity recordEntity) {
		if (recordEntity != null) {
			if (recordEntity.getPlayState().getPlayStatus() == PlayingState.PLAYING) {
				preview_record_mgr_play.setImageDrawable(playDrawable);
				if (!playDrawable.isRunning()) {
					playDrawable.stop();
					playDrawable.start();
				}
			} else {
				playDrawable.stop();
				preview_record_mgr_play.setImageResource(R.drawable.preview_record_play_03);
			}
		}
	}
	
	@OnClick(R.id.preview_record_mgr_play)
	private void onRecordPlayClick(View view){
		playRecord();
	}
	
	/**
	 * Toggles playback of the recording: stop if it is playing, otherwise playOrPause with
	 * recordPlayerCallBack. Requires the recorder to hold a recorded entity.
	 */
	private void playRecord() {
		if(aacRecorder.getRecordedEntity().getPlayState().
				getPlayStatus() == PlayingState.PLAYING){
			PlayerCenter.gloablInstance().stop();
		}else{
			PlayerCenter.gloablInstance().playOrPause(
					recordPlayerCallBack, aacRecorder.getRecordedEntity());
		}
	}

	public void resume() {
	}

	public void pause() {
	}

	/**
	 * With a recording, shows the done layout and its duration, e.g. 12 gives 12"录音; without one,
	 * the layouts keep their current state.
	 */
	public void show() {
		
		if(aacRecorder.getRecordedEntity() != null){
			updateRecordOkView();
			preview_record_time_tv.setText(aacRecorder.getRecordedEntity().
					getDuration() + "\"录音");
		}
		
		preview_record_setting_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hiding also hides the record page.
	 */
	public void hide() {
		recordPage.hide();
		preview_record_setting_layout.setVisibility(View.GONE);
	}

	/**
	 * Always false, so the back press is left to the caller.
	 */
	public boolean backPressed() {
		return false;
	}

	/**
	 * Invoked by PlayerCenter on each state change of the recording's playback.
	 */
	private PlayerCenter.IPlayStateCallBack recordPlayerCallBack = new PlayerCenter.IPlayStateCallBack() {

		@Override
		public void onPlayStateChange() {
			updateRecordPlayView(aacRecorder.getRecordedEntity());
		}
	};

}
