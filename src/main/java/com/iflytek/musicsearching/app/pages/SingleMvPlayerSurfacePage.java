/*
 * Builds a player view for a single MV URL and drives it through the shared MvPlayerCenter,
 * passing itself as the IMvPlayable that supplies the URL and its own MvPlayingState. onCreateView
 * inflates the layout, injects the annotated views and click handlers with xUtils ViewUtils, sizes
 * the video area, and immediately calls playOrPause. MvPlayerCenter reports changes through
 * callBack, and updateView repaints the controls from the current MvPlayingState; in the WAITING
 * state it hands the surface view to the player. Taps on the video area or the play button go
 * through the same playOrPause call, and the back button only notifies an optional dismiss
 * listener.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.MvPlayerView;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.player.MvPlayerCenter;
import com.iflytek.musicsearching.player.MvPlayingState;
import com.iflytek.utils.phone.DensityUtils;
import com.iflytek.utils.phone.PhoneUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SingleMvPlayerSurfacePage implements MvPlayerCenter.IMvPlayable {

	private String mPlayUrl = "";
	private MvPlayingState mMvPlayingState;
	private OnDissmissListener mOnDissmissListener;
	
	public View onCreateView(Context context, String url) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_single_player, null);
		// Injection must happen before initViews, because the @ViewInject fields are null until
		// then. The URL and state are set before startPlayer, so getPlayMvUrl and getMvPlayState
		// already return them when playOrPause receives this page.
		ViewUtils.inject(this, view);
		mPlayUrl = url;
		mMvPlayingState = new MvPlayingState();
		initViews();
		startPlayer();
		return view;
	}
	
	/**
	 * 开始播放
	 */
	private void startPlayer() {
		// The same playOrPause call serves the first start and both tap handlers; callBack sends
		// each state change to updateView.
		MvPlayerCenter.gloablInstance().playOrPause(callBack, this);
	}

	@ViewInject(R.id.surface_layout)
	View mSurfaceLayout;

	@ViewInject(R.id.mv_surface_view)
	MvPlayerView mMVSurfaceView;

	@ViewInject(R.id.player_seek_layout)
	View mPlayerSeekBarLayout;

	@ViewInject(R.id.player_time)
	TextView mPlayerTime;

	@ViewInject(R.id.video_seekbar)
	SeekBar mMvProgressBar;

	@ViewInject(R.id.total_time)
	TextView mTotalTime;

	@ViewInject(R.id.play_btn)
	PlayStateImageView mPlayBtn;


	private void initViews() {
		ViewGroup.LayoutParams lp = mSurfaceLayout.getLayoutParams();
		// The video box spans the screen width minus a 20dp margin at a 16:9 ratio. For example, a
		// 1080px screen at 3x density gives 1080 - 60 = 1020px wide, and 1020 * 9 / 16 = 573px
		// tall after integer division.
		lp.width = PhoneUtil.getScreenWidth()
			- DensityUtils.dp2px(BaseApplication.globalContext(), 20.0F);
		lp.height = lp.width * 9 / 16;
		mSurfaceLayout.setLayoutParams(lp);

		mMvProgressBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
	}

	@OnClick(R.id.video_view)
	private void OnPlayerViewClick(View view) {
		MvPlayerCenter.gloablInstance().playOrPause(callBack, this);
	}
	
	@OnClick(R.id.back_btn)
	private void OnDissmissClick(View view) {
		// With no listener set, the back button does nothing.
		if(mOnDissmissListener != null) {
			mOnDissmissListener.onClickDissmiss();
		}
	}
	
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags seek. The setProgress calls in updateView also fire this listener,
			// with fromUser false, and must not seek.
			if(fromUser) {
				MvPlayerCenter.gloablInstance().seekProgress(progress);
			}
		}
	};

	protected void updateView() {
		int curState = mMvPlayingState.getCurrentState();
		// 按当前播放状态刷新播放控件
		switch (curState) {
		// Stopped hides the video and the seek bar, clears the buffered progress, and shows a
		// still play icon.
		case MvPlayingState.STOP:
			mMVSurfaceView.setVisibility(View.GONE);
			mPlayerSeekBarLayout.setVisibility(View.GONE);
			mMvProgressBar.setSecondaryProgress(0);

			mPlayBtn.clearAnimation();
			mPlayBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setBackgroundResource(R.drawable.mv_play_icon);
			break;
		// Playing hides the play button and refreshes the progress, buffered progress and both
		// time labels.
		case MvPlayingState.PLAYING:
			mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
			mMvProgressBar.setProgress(mMvPlayingState.getPlayProgress());
			mMvProgressBar.setSecondaryProgress(mMvPlayingState
					.getBufferingProgress());

			mPlayBtn.setVisibility(View.GONE);
			mPlayerTime.setVisibility(View.VISIBLE);
			mPlayerTime.setText(mMvPlayingState.getPlayerTimeLabel());
			mTotalTime.setText(mMvPlayingState.getTotalTimeLabel());
			break;
		// Paused keeps the seek bar and time labels current but shows the play icon over the
		// video.
		case MvPlayingState.PAUSE:

			mPlayBtn.clearAnimation();
			mPlayBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setBackgroundResource(R.drawable.mv_play_icon);

			mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
			mMvProgressBar.setProgress(mMvPlayingState.getPlayProgress());
			mMvProgressBar.setSecondaryProgress(mMvPlayingState
					.getBufferingProgress());
			mPlayerTime.setText(mMvPlayingState.getPlayerTimeLabel());
			mTotalTime.setText(mMvPlayingState.getTotalTimeLabel());
			break;
		// WAITING is the only state that passes mMVSurfaceView to the player center, and it does
		// so each time this state is repainted.
		case MvPlayingState.WAITING:

			mPlayerSeekBarLayout.setVisibility(View.GONE);

			mPlayBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setBackgroundResource(R.drawable.anchor_gallery_loading);
			mPlayBtn.startAnimation();

			MvPlayerCenter.gloablInstance().playInSurfaceView(mMVSurfaceView);
			break;
		// Loading keeps the progress visible while the play button shows the animated loading
		// image.
		case MvPlayingState.LOADING:
			mPlayerSeekBarLayout.setVisibility(View.VISIBLE);
			mMvProgressBar.setProgress(mMvPlayingState.getPlayProgress());
			mMvProgressBar.setSecondaryProgress(mMvPlayingState
					.getBufferingProgress());

			mPlayBtn.setVisibility(View.VISIBLE);
			mPlayBtn.setBackgroundResource(R.drawable.anchor_gallery_loading);
			mPlayBtn.startAnimation();
			break;
		// Any other state value leaves the controls as they are.
		default:
			break;
		}
	}

	private MvPlayerCenter.IMvPlayStateCallBack callBack = new MvPlayerCenter.IMvPlayStateCallBack() {

		@Override
		public void onPlayStateChange() {
			updateView();
		}
	};

	@OnClick(R.id.play_btn)
	private void OnPlayClick(View view) {
		MvPlayerCenter.gloablInstance().playOrPause(callBack, this);
	}

	@Override
	public String getPlayMvUrl() {
		return mPlayUrl;
	}

	@Override
	public MvPlayingState getMvPlayState() {
		return mMvPlayingState;
	}
	
	public interface OnDissmissListener {
		void onClickDissmiss();
	}
	
	public void setOnDissmissListener(OnDissmissListener listener) {
		mOnDissmissListener = listener;
	}
}
