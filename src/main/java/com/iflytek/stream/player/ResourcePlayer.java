/*
 * Plays one resource item through MediaPlayer.create, keeps its own PlayState and relays events to
 * a single listener. create() must supply the Context before play() is called. play() releases any
 * current MediaPlayer before building the next, so at most one is held. Completion sets READY and
 * reports onFinished. stop() shares release()'s teardown and also reports onStopped. Duration,
 * position and the playing flag come from the MediaPlayer, or 0 and false when there is none.
 */
package com.iflytek.stream.player;

import android.content.Context;
import android.media.MediaPlayer;

public class ResourcePlayer extends ConcretePlayer implements
		MediaPlayer.OnCompletionListener {
	private ResourcePlayItem mPlayItem;
	private MediaPlayer mPlayer;
	private PlayerEventListener mListener;
	private PlayState mPlayState = PlayState.UNINIT;
	private Context mContext;

	@Override
	public boolean isCompatible(PlayerType id) {
		return (id == PlayerType.TypeResMusic);
	}

	@Override
	public boolean isFetchingRealUrl() {
		return false;
	}

	@Override
	public void create(Context c) {
		mContext = c;
	}

	@Override
	public void release() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		setPlayState(PlayState.UNINIT);
	}

	@Override
	public int play(PlayableItem item) {
		// The item must be non-null. An incompatible item returns -1 and leaves current playback
		// untouched.
		int ret = isCompatible(item.getPlayerID()) ? 0 : -1;
		if (ret == 0) {
			release();
			mPlayItem = (ResourcePlayItem) item;
			mPlayer = MediaPlayer.create(mContext, mPlayItem.getResourceId());
			mPlayer.setOnCompletionListener(this);
			mPlayer.start();
			setPlayState(PlayState.PLAYING);
			if (mListener != null) {
				// Reports a duration of 0; the real length is available from getDuration.
				mListener.onStarted(0);
			}
		}
		return ret;
	}

	@Override
	public boolean pause() {
		// Succeeds whenever a player exists, whatever the current state.
		boolean ret = mPlayer != null;
		if (ret) {
			mPlayer.pause();
			setPlayState(PlayState.PAUSED);
			if (mListener != null) {
				mListener.onPaused();
			}
		}
		return ret;
	}

	@Override
	public boolean resume() {
		boolean ret = mPlayer != null;
		if (ret) {
			mPlayer.start();
			setPlayState(PlayState.PLAYING);
			if (mListener != null) {
				mListener.onResumed();
			}
		}
		return ret;
	}

	@Override
	public int seekTo(int ms) {
		if (mPlayer != null) {
			mPlayer.seekTo(ms);
		}
		return 0;
	}

	@Override
	public int stop() {
		release();
		if (mListener != null) {
			mListener.onStopped();
		}
		return 0;
	}

	@Override
	public PlayState getState() {
		return mPlayState;
	}

	@Override
	public void setPlayerListener(PlayerEventListener l) {
		mListener = l;
	}

	@Override
	public int getDuration() {
		if (mPlayer != null) {
			return mPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public int getCurrentTime() {
		return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
	}

	@Override
	public boolean isPlaying() {
		return mPlayer != null ? mPlayer.isPlaying() : false;
	}

	/**
	 * Assigns only when the state actually changes.
	 */
	private void setPlayState(PlayState state) {
		if (state != mPlayState) {
			mPlayState = state;
		}
	}

	public void onCompletion(MediaPlayer mp) {
		setPlayState(PlayState.READY);
		if (mListener != null) {
			mListener.onFinished();
		}
	}
}
