/*
 * Plays raw PCM from a PCMItemBase through an AudioTrackEx in streaming mode, fed by a worker
 * thread. play() derives the duration in ms from the item's length and properties, builds the
 * track in createPlayer and starts run(). run() writes buffer-sized chunks until the source
 * returns no data or the thread is interrupted. Position is not read from the track; it is
 * advanced 10 ms per periodic notification. Near the end, a delayed handler message calls
 * notifyFinish, which reports onFinished at most once per play(). stop() tears down track, thread
 * and source, and reports both stopped and finished.
 */
package com.iflytek.stream.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;

import com.iflytek.stream.player.item.PCMItemBase;

import java.io.IOException;

public class PCMPlayer extends ConcretePlayer implements Runnable,
		AudioTrack.OnPlaybackPositionUpdateListener {
	private PCMItemBase mDataSource;
	private AudioTrackEx mPlayer;
	private Thread mPlayerThread;
	private int mMinBufSize = 0;
	private int mDuration = 0;
	private byte[] mBuffer = null;
	private int mPlayPosition = 0;
	/**
	 * Frames per 10 ms notification period, set in createPlayer.
	 */
	private int mFramePeric;
	private static final int TIMER_INTERVAL = 10;
	private static final int PLAYBITS_PER_SECONDS = 32;
	private PlayerEventListener mListener;
	private PlayState mPlayState = PlayState.UNINIT;
	/**
	 * run() sleeps in 10 ms steps while this is true.
	 */
	private boolean mPaused = false;
	private PCMItemBase.PcmProperties mProperties;
	/**
	 * Both stay -1 until setVolume is called, and doSetVolume does nothing until both are valid.
	 */
	private int mVolume = -1;
	private int mMaxVolume = -1;
	/**
	 * Limits onFinished to one call per play(); play() clears it.
	 */
	private boolean mIsSendFinish = false;
	/**
	 * Message 0 is the delayed end-of-track notice posted by onPeriodicNotification; it is handled
	 * on the thread whose Looper this Handler binds to at construction.
	 */
	private Handler mFinishHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				notifyFinish();
			}
		}
	};

	@Override
	public boolean isCompatible(PlayerType id) {
		return (id == PlayerType.TypePCM);
	}

	@Override
	public boolean isFetchingRealUrl() {
		return false;
	}

	@Override
	public void create(Context c) {
		mPlayState = PlayState.READY;
	}

	@Override
	public void release() {
		stop();
	}

	@Override
	public int play(PlayableItem item) {
		if (item == null) {
			return -1;
		}

		mIsSendFinish = false;
		mPlayState = PlayState.OPENING;
		if (mListener != null) {
			mListener.onOpening();
		}
		mPlayPosition = 0;
		// The item must be a PCMItemBase, or this cast throws.
		mDataSource = (PCMItemBase) item;

		mProperties = mDataSource.getPcmProperties();
		if (mProperties == null) {
			return -1;
		}

		// Duration in ms: 88200 bytes of 16-bit mono at 44100 Hz gives 1000*88200*8/(16*44100) =
		// 1000. Stereo data is halved first.
		long dataLength = mDataSource.getDataLength();
		if (mProperties.mChannel == 2) {
			dataLength /= 2;
		}
		mDuration = (int) (1000 * (dataLength * 8)
				/ (mProperties.mBitsPerSample * mProperties.mSampleRateInHz));
		// Tracks under one second, such as 999 ms, finish at once and return -1.
		if (mDuration / 1000 <= 0) {
			notifyFinish();
			return -1;
		}

		if (mProperties.mBitsPerSample == 16 || mProperties.mBitsPerSample == 8) {
		} else {
		}

		// The track must exist before the thread starts, because run() captures mPlayer on entry.
		createPlayer();

		mPlayState = PlayState.PLAYING;
		if (mListener != null) {
			mListener.onStarted(mDuration);
		}

		mPlayerThread = new Thread(this);
		mPlayerThread.start();
		return 0;
	}

	@Override
	public boolean pause() {
		boolean ret = false;
		// Returns true whenever the state was PLAYING, even if pausing the track threw and the
		// state stayed PLAYING.
		if (mPlayState == PlayState.PLAYING) {
			ret = true;
			try {
				mPlayer.pause();
				mPlayState = PlayState.PAUSED;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mListener != null) {
				mListener.onPaused();
			}
		}
		return ret;
	}

	@Override
	public boolean resume() {
		if (mPlayState == PlayState.PAUSED) {
			mPlayer.play();
			mPlayState = PlayState.PLAYING;
			if (mListener != null) {

				mListener.onResumed();
			}
		}
		return false;
	}

	@Override
	public int seekTo(int ms) {
		return seekTo(ms, true);
	}

	/**
	 * bPlayer decides whether a paused track starts playing again after the seek.
	 */
	public int seekTo(int ms, boolean bPlayer) {
		if (mPlayer != null) {
			// Bytes per frame. For example, 16-bit stereo gives 4.
			int bytesPerFrame = mProperties.mBitsPerSample / 8 * mProperties.mChannel;
			// Example: 1500 ms of 16-bit stereo at 44100 Hz is 1500*4*44100/1000 = 264600 bytes.
			// The long arithmetic keeps the product from overflowing int.
			int seekOffsetBytes = (int) ((long) ms * bytesPerFrame * mProperties.mSampleRateInHz
					/ 1000L);
			// Rounds down to a whole frame so a sample is never split.
			if (seekOffsetBytes % bytesPerFrame != 0)
				seekOffsetBytes = seekOffsetBytes - seekOffsetBytes % bytesPerFrame;
			int length = 0;
			try {
				// A backward seek rewinds to 0 before the absolute seek.
				if (ms - mPlayPosition < 0)
					mDataSource.seekTo(0);
				mDataSource.seekTo(seekOffsetBytes);
				mPlayPosition = ms;
				length = mDataSource.read(mBuffer);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// Only a paused player writes the prefetched chunk here; while playing, run() keeps
			// reading from the new offset.
			if (mPlayState == PlayState.PAUSED) {
				// An uninitialized track is rebuilt through play(), which resets the position and
				// starts a new thread, so the seek is repeated afterwards.
				if (mPlayer.getState() == AudioTrack.STATE_UNINITIALIZED) {
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
					if (mPlayerThread != null) {
						mPlayerThread.interrupt();
						mPlayerThread = null;
					}
					// 初始化播放
					play(mDataSource);
					try {
						if (ms - mPlayPosition < 0)
							mDataSource.seekTo(0);
						mDataSource.seekTo(seekOffsetBytes);
						mPlayPosition = ms;
						length = mDataSource.read(mBuffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					mPlayer.write(mBuffer, 0, length);
					if (bPlayer) {
						mPlayer.play();
						mPlayState = PlayState.PLAYING;

						if (mListener != null) {

							mListener.onResumed();
						}
					}
				}
			}
		}

		return 0;
	}

	@Override
	public int stop() {
		try {
			if (mPlayer != null) {
				// The worker thread, not stop(), releases the track it captured.
				mPlayer.stop();
				mPlayer = null;
			}
			if (mPlayerThread != null) {
				mPlayerThread.interrupt();
				mPlayerThread = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDataSource != null) {
			try {
				mDataSource.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mDataSource = null;
		}
		mPlayState = PlayState.READY;
		if (mListener != null) {
			mListener.onStopped();
		}

		// stop() also reports onFinished unless this play has already sent it.
		notifyFinish();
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
		return mDuration;
	}

	@Override
	public int getCurrentTime() {
		return mPlayPosition;
	}

	@Override
	public boolean isPlaying() {
		return mPlayState == PlayState.PLAYING;
	}

	public boolean isPause() {
		return mPlayState == PlayState.PAUSED;
	}

	private int createPlayer() {
		int channel;
		if (mProperties.mChannel == 1)
			channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else
			channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int bits;
		if (mProperties.mBitsPerSample == 8)
			bits = AudioFormat.ENCODING_PCM_8BIT;
		else
			bits = AudioFormat.ENCODING_PCM_16BIT;
		mMinBufSize = AudioTrack.getMinBufferSize(mProperties.mSampleRateInHz,
				channel, bits);
		mBuffer = new byte[mMinBufSize];
		// The track buffer is twice the minimum size, while each chunk written is exactly the
		// minimum size.
		mPlayer = new AudioTrackEx(AudioManager.STREAM_MUSIC,
				mProperties.mSampleRateInHz, channel, bits, mMinBufSize * 2,
				AudioTrack.MODE_STREAM);
		// At 44100 Hz this gives 441 frames, so one notification arrives per 10 ms.
		mFramePeric = mProperties.mSampleRateInHz * TIMER_INTERVAL / 1000;
		mPlayer.setPositionNotificationPeriod(mFramePeric);
		// The marker sits at the last frame; one second at 44100 Hz gives 44100.
		int frames = (int) ((long) mProperties.mSampleRateInHz * mDuration / 1000L);
		mPlayer.setNotificationMarkerPosition(frames);
		mPlayer.setPlaybackPositionUpdateListener(this);
		doSetVolume();
		return 0;
	}

	@Override
	public void run() {
		// A local copy keeps this loop on its own track after stop() clears mPlayer.
		AudioTrack player = mPlayer;
		try {
			// One chunk is written before play() so the track starts with data queued.
			int length = mDataSource.read(mBuffer);
			player.write(mBuffer, 0, length);
			player.play();
			length = mDataSource.read(mBuffer);
			while (length > 0 && (mPlayerThread != null)
					&& !Thread.interrupted()) {
				try {
					if (mPaused) {
						Thread.sleep(TIMER_INTERVAL);
						continue;
					}
					// Sleep(0) gives an interruption point on each pass.
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
				synchronized (this) {
					if (player == null)
						return;

					player.write(mBuffer, 0, length);
				}
				length = mDataSource.read(mBuffer);
				// Polls every 100 ms while paused. An interrupt here ends the loop through the
				// outer catch.
				while (mPlayState == PlayState.PAUSED) {
					Thread.sleep(100);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (player != null) {
			player.release();
		}
	}

	@Override
	public void onMarkerReached(AudioTrack track) {
	}

	@Override
	public void onPeriodicNotification(AudioTrack track) {
		if (mPlayState == PlayState.PLAYING) {
			// Each notification stands for 10 ms of frames, so the position moves by that amount.
			mPlayPosition += TIMER_INTERVAL;
			if (mListener != null) {
				mListener.currentTime(mPlayPosition);
			}
		}

		// From one second before the end (for example, 4000 ms into 5000), every notification
		// posts a finish 1 s later; notifyFinish removes any still pending.
		if (mDuration - mPlayPosition <= 1000) {
			mFinishHandler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void setVolume(int vol, int max) {
		mVolume = vol;
		mMaxVolume = max;
		doSetVolume();
	}

	private void doSetVolume() {
		if (mVolume >= 0 && mMaxVolume > 0 && mPlayer != null) {
			// Example: volume 5 of 10 gives 0.5 on both channels. createPlayer also calls this, so
			// a volume set before play() still applies.
			float vol = (float) mVolume / mMaxVolume;
			mPlayer.setStereoVolume(vol, vol);
		}
	}

	private void notifyFinish() {
		// The state returns to READY even when no listener is set.
		mPlayState = PlayState.READY;
		if (mListener != null) {
			if (!mIsSendFinish) {

				mIsSendFinish = true;
				mListener.onFinished();
			}
		}
		mFinishHandler.removeMessages(0);
	}

	public void fadeIn(int fadeDuration) {
		if (mPlayer != null) {
			mPlayer.fadeIn(fadeDuration);
		}
	}

	public void fadeOut(int fadeDuration) {
		if (mPlayer != null) {
			mPlayer.fadeOut(fadeDuration);
		}
	}

	public boolean isFadeOut() {
		return mPlayer != null ? mPlayer.isFadeOut() : false;
	}

	public boolean isFadeIn() {
		return mPlayer != null ? mPlayer.isFadeIn() : false;
	}
}
