/*
 * Drives the play/pause button and spinning waiting indicator of a preview player from the
 * playback state. The constructor binds views through xUtils injection. initPage then puts in the
 * wish button images and builds an endless one-second linear rotation around the indicator's
 * centre. UpdateView maps the PlayingState status: playing shows the pause image, paused or
 * stopped shows the play image, and waiting hides the button and spins the indicator.
 * loadingSongView and clearLoadingSongView set the waiting and idle looks directly, without a
 * state object.
 */
package com.iflytek.musicsearching.app.pages;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.player.PlayingState;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class DiangePreViewPlayerPage {

	/**
	 * One rotation shared by loadingSongView and the WAITING case; it runs until clearAnimation is
	 * called on the view.
	 */
	private Animation mWaitingAnimation;

	@ViewInject(R.id.play_waiting_view)
	private ImageView play_waiting_view;
	@ViewInject(R.id.playorpause_btn)
	private ImageView playorpause_btn;
	@ViewInject(R.id.waitingLayout)
	private LinearLayout waitingLayout;

	/**
	 * These three defaults are replaced by initPage during construction, before any view reads
	 * them.
	 */
	private int mPauseResId = R.drawable.pause_preview;
	private int mPlayResId = R.drawable.play;
	private int mWaitingResId = R.drawable.waiting_preview;

	public DiangePreViewPlayerPage(View rootView) {
		ViewUtils.inject(this, rootView);
		initPage();
	}
	
	/**
	 * 设置三个按钮
	 * @param playResId
	 * @param pauseResId
	 * @param waitingResId
	 */
	private void setPlayResId(int playResId,int pauseResId,int waitingResId) {
		// Play and waiting images are applied at once; the pause image is only applied when
		// UpdateView sees PLAYING.
		mPlayResId = playResId;
		mPauseResId = pauseResId;
		mWaitingResId = waitingResId;
		
		playorpause_btn.setImageResource(mPlayResId);
		play_waiting_view.setImageResource(mWaitingResId);
	}

	private void initPage() {
		setPlayResId(R.drawable.wish_btn_play,R.drawable.wish_btn_pause,R.drawable.wish_btn_waiting);
		
		// Pivots of 0.5 relative to the view itself make the indicator spin about its own centre.
		mWaitingAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mWaitingAnimation.setInterpolator(new LinearInterpolator());
		mWaitingAnimation.setRepeatCount(Animation.INFINITE);
		mWaitingAnimation.setDuration(1000);
	}

	/**
	 * 加载语音
	 */
	public void loadingSongView() {
		waitingLayout.setVisibility(View.VISIBLE);
		play_waiting_view.setVisibility(View.VISIBLE);
		play_waiting_view.setImageResource(mWaitingResId);
		play_waiting_view.startAnimation(mWaitingAnimation);
		// The indicator is disabled while loading and enabled again only by clearLoadingSongView;
		// UpdateView never changes its enabled state.
		play_waiting_view.setEnabled(false);
		playorpause_btn.setVisibility(View.GONE);
	}

	public void clearLoadingSongView() {
		playorpause_btn.setVisibility(View.VISIBLE);
		playorpause_btn.setImageResource(mPlayResId);
		play_waiting_view.setVisibility(View.GONE);
		play_waiting_view.clearAnimation();
		play_waiting_view.setEnabled(true);
		waitingLayout.setVisibility(View.GONE);
	}

	public void UpdateView(PlayingState playingState) {
		int status = playingState.getPlayStatus();
		// Any status other than the four handled leaves the views as they are.
		switch (status) {
		case PlayingState.PLAYING:
			playorpause_btn.setVisibility(View.VISIBLE);
			playorpause_btn.setImageResource(mPauseResId);
			play_waiting_view.setVisibility(View.GONE);
			play_waiting_view.clearAnimation();
			waitingLayout.setVisibility(View.GONE);
			break;
		case PlayingState.PAUSE:
			playorpause_btn.setVisibility(View.VISIBLE);
			playorpause_btn.setImageResource(mPlayResId);
			play_waiting_view.setVisibility(View.GONE);
			play_waiting_view.clearAnimation();
			waitingLayout.setVisibility(View.GONE);
			break;
		case PlayingState.STOP:
			playorpause_btn.setVisibility(View.VISIBLE);
			playorpause_btn.setImageResource(mPlayResId);
			play_waiting_view.setVisibility(View.GONE);
			play_waiting_view.clearAnimation();
			waitingLayout.setVisibility(View.GONE);
			break;
		case PlayingState.WAITING:
			waitingLayout.setVisibility(View.VISIBLE);
			play_waiting_view.setVisibility(View.VISIBLE);
			play_waiting_view.setImageResource(mWaitingResId);
			play_waiting_view.startAnimation(mWaitingAnimation);
			playorpause_btn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
