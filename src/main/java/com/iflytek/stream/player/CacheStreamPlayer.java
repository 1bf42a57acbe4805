/*
 * Player for TTS and network music items. It drives a StreamAudioPlayer, writes streamed audio to
 * the item's cache file, and forwards the stream player's callbacks to a single
 * PlayerEventListener. create must run before play. play either prepares the item's URL at once or
 * asks the item to fetch one, and then continues in onRequestUrlComplete. Playback starts by
 * itself once onPrepared fires. mIsReqeustUrl marks a pending fetch, which stop, release and play
 * cancel on the current item.
 */
package com.iflytek.stream.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.iflytek.stream.player.streamplayer.StreamAudioPlayer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class CacheStreamPlayer extends ConcretePlayer implements
		StreamAudioPlayer.OnBufferingUpdateListener,
		StreamAudioPlayer.OnCompletionListener,
		StreamAudioPlayer.OnErrorListener,
		StreamAudioPlayer.OnPreparedListener,
		PlayableItem.RequestUrlListener,
		StreamAudioPlayer.OnStartedListener,
		StreamAudioPlayer.OnStreamDataEndListener,
		StreamAudioPlayer.OnStoppedListener{

	public static final String TAG = "CacheStreamPlayer";
	
	/**
	 * Null before create and after release; most methods then return a default value.
	 */
	private StreamAudioPlayer mPlayer;
	private PlayerEventListener mListener;
	/**
	 * Volume and maximum are both 0 at first, so the private setVolume changes nothing until
	 * setVolume(int, int) supplies a positive maximum.
	 */
	private int mMaxVolume;
	private int mVolume;
	private UrlMusicItem mCurItem = null;
	private long mTime;
	private Context mContext;
	/**
	 * Passed to each StreamAudioPlayer built in create.
	 */
	private Handler mHandler;
	
	private boolean mIsReqeustUrl;//是否正在请求播放url

	public CacheStreamPlayer(Handler handler) {
		this.mHandler = handler;
	}

	public boolean isCompatible(PlayerType id) {
		if (null == id) {
			return false;
		}
		switch (id) {
		case TypeTTS:
		case TypeNetMusic:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public boolean isFetchingRealUrl() {
		return mIsReqeustUrl;
	}
	
	@Override
	public void create(Context ctx) {
		// Calling create again first releases the old player, which also cancels any pending URL
		// request.
		if (mPlayer != null) {
			release();
		}
		
		mContext = ctx;
		
		mPlayer = new StreamAudioPlayer(mHandler);

		mPlayer.setOnBufferingUpdateListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnStartedListener(this);
		mPlayer.setOnStreamDataEndListener(this);
		mPlayer.setOnStoppedListener(this);
	}

	@Override
	public void release() {
		mIsReqeustUrl = false;
		if (mCurItem != null) {
			mCurItem.cancelReqeust();
		}
		
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public int play(PlayableItem item) {
		int result = PlayErrorCode.PLAY_ERROR_NONE;
		
		// Only TypeTTS and TypeNetMusic items pass this check, and the cast below relies on those
		// being UrlMusicItem.
		if (!isCompatible(item.getPlayerID())) {
			return PlayErrorCode.PLAY_ERROR_NOT_COMPATIBLE;
		}
		
		if (mPlayer == null) {
			return PlayErrorCode.PLAY_ERROR_NOT_INITED;
		}
		
		// Cancels any URL request still pending for the previous item.
		if (mIsReqeustUrl && mCurItem != null) {
			mIsReqeustUrl = false;
			mCurItem.cancelReqeust();
		}
		
		mCurItem = (UrlMusicItem) item;
		String url = mCurItem.getUrl();
		
		// A FileOutputStream truncates any existing cache file; a null path means nothing is
		// saved.
		setSaver(mCurItem.getCacheFile());
		// Reapplies the stored volume ratio to the player.
		setVolume();
		
		if (url != null) {
			mPlayer.setUseFragmentDownload(mCurItem.useSegmentedDownload());
			mPlayer.setDataSource(url);
			mPlayer.prepare();
		} else {
			requestUrl();
		}
		
		// Always PLAY_ERROR_NONE past the checks; a failed URL fetch is reported later through
		// onErrorOccured.
		return result;
	}

	@Override
	public boolean pause() {
		return mPlayer != null ? mPlayer.pause() : false;
	}

	@Override
	public boolean resume() {
		return mPlayer != null ? mPlayer.play() : false;
	}

	@Override
	public int seekTo(int ms) {
		return 0;
	}

	@Override
	public int stop() {
		
		mIsReqeustUrl = false;
		
		if (mCurItem != null) {
			mCurItem.cancelReqeust();
		}
		
		if (mPlayer != null) {
			mPlayer.stop();
		}
		return 0;
	}
	
	@Override
	public void setVolume(int volume, int volmax) {
		super.setVolume(volume, volmax);
		mMaxVolume = volmax;
		mVolume = volume;
		setVolume();
	}

	@Override
	public PlayState getState() {
		return mPlayer != null ? mPlayer.getPlayState() : PlayState.UNINIT;
	}

	@Override
	public void setPlayerListener(PlayerEventListener listener) {
		this.mListener = listener;
	}

	public int getDuration() {
		return 0;
	}
	
	public int getCurrentTime() {
		return mPlayer == null ? 0 : mPlayer.getCurTime();
	}

	public boolean isPlaying() {
		return mPlayer == null ? false : mPlayer.isPlaying();
	}
	
	public void onBufferingUpdate(StreamAudioPlayer source, long cur, long len) {
		if (this.mListener != null) {
			// Computed in long before the int cast, so 100 * cur does not overflow. For example,
			// cur 250 and len 1000 give 25.
			this.mListener.onBuffering((int) (100L * cur / len));
		}
	}

	public void onCompletion(StreamAudioPlayer source) {
		if (this.mListener != null) {
			this.mListener.onFinished();
		}
	}

	public void onError(StreamAudioPlayer source, int what, int error) {
		if (this.mListener != null) {
			this.mListener.onErrorOccured(what, null);
		}
	}

	public void onPrepared(StreamAudioPlayer player) {
		if (this.mListener != null) {
			this.mListener.onPrepare();
		}
		
		// Playback starts automatically after prepare, and the listener hears onPrepare first.
		player.play();
	}
	
	private void requestUrl() {
		if (mCurItem != null) {
			if (this.mListener != null) {
				this.mListener.onReqeustUrlStart();
			}
			
			mIsReqeustUrl = true;
			mTime = System.currentTimeMillis();

			mCurItem.requestUrl(mContext, this);
		}
	}

	@Override
	public void onReqeustUrlCancel() {
		// Goes through stop, which clears the request flag and stops the player.
		stop();
	}

	@Override
	public void onReqeustUrlStart() {
			
	}

	@Override
	public void onRequestUrlComplete(String url, int err,
			String desc) {
		// The flag is cleared on both success and failure. An err of 0 prepares the new URL; any
		// other value reports MEDIA_ERROR_UNKNOWN with the description.
		mIsReqeustUrl = false;
		if (err == 0) {
			mPlayer.setDataSource(url);
			mPlayer.setUseFragmentDownload(mCurItem.useSegmentedDownload());
			mPlayer.prepare();
			
			if (this.mListener != null) {
				this.mListener.onRequestUrlEnd();
			}
		} else {
			if (this.mListener != null) {
				this.mListener.onErrorOccured(MediaPlayer.MEDIA_ERROR_UNKNOWN,
						desc);
			}
		}
	}
	
	private void setSaver(String file) {
		try {
			if (file != null && mPlayer != null) {
				FileOutputStream stream = new FileOutputStream(file);
				mPlayer.setAudioSaver(stream);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void setVolume() {
		if (mVolume >= 0 && mMaxVolume > 0 && mPlayer != null) {
			// Volume 5 with maximum 10 gives 0.5 on both channels; a negative volume leaves the
			// player's volume unchanged.
			float f = (float)mVolume / (float)mMaxVolume;
			mPlayer.setVolume(f, f);
		}
	}

	@Override
	public void onStarted(StreamAudioPlayer source) {
		if (this.mListener != null) {
			// The listener always receives 0 as the start argument.
			this.mListener.onStarted(0);
		}
	}

	@Override
	public void onStreamDataEnd(StreamAudioPlayer source) {
		if (this.mListener != null) {
			this.mListener.onStreamDataEnd();
		}
	}

	@Override
	public void onStopped(StreamAudioPlayer source) {
		if (this.mListener != null) {
			this.mListener.onStopped();
		}
	}
}
