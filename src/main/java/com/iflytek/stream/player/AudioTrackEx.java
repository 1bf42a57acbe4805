/*
 * An AudioTrack that fades its volume in or out over 100 integer steps. A daemon Timer drives the
 * steps, and each step is mapped to a logarithmic gain. Starting one fade clears the other's flag,
 * and a running fade task stops once it reaches its end step or sees its own flag cleared. release
 * clears both flags before releasing the track.
 */
package com.iflytek.stream.player;

import android.media.AudioTrack;

import java.util.Timer;
import java.util.TimerTask;

public class AudioTrackEx extends AudioTrack {
	private static final int INT_VOLUME_MIN = 0;
	private static final int INT_VOLUME_MAX = 100;
	
	private static final float FLOAT_VOLUME_MIN = 0.0f;
	private static final float FLOAT_VOLUME_MAX = 1.0f;
	private int iVolume;
	
	private volatile boolean mIsFadeIn = false;
	private volatile boolean mIsFadeOut = false;
	
	public AudioTrackEx(int streamType, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode)
			throws IllegalArgumentException {
		super(streamType, sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode);
	}
	
	/**
	 * 开始渐强开关
	 * 
	 * @param maxTime
	 *            渐强开关切换时长 单位毫秒
	 */
	public void fadeIn(int maxTime) {

		cancelFadeOutTimer();

		// With a maxTime of zero or less, the volume goes straight to full and no timer is
		// started.
		if(maxTime>0)
			iVolume = INT_VOLUME_MIN;
		else
			iVolume=INT_VOLUME_MAX;
		
		updateVolume(0);

		if(maxTime>0)
		{
			final Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					updateVolume(1);

					// The task ends at full volume or when cancelFadeInTimer or fadeOut has
					// cleared the flag.
					if (iVolume == INT_VOLUME_MAX || !mIsFadeIn) {
						timer.cancel();
						timer.purge();
						mIsFadeIn = false;
					}
				}
			};

			// Each step waits maxTime/100 ms, with a minimum of 1 ms. For example, 3000 gives 30
			// ms per step, about 3 s for all 100 steps, and 50 rounds down to 0 and becomes 1.
			int schedule = maxTime / INT_VOLUME_MAX;
			schedule = schedule == 0 ? 1 : schedule;

			mIsFadeIn = true;
			timer.schedule(timerTask, schedule, schedule);
		}
	}
	
	

	/**
	 * 开始渐弱开关
	 * 
	 * @param maxTime
	 *            渐弱开关切换时长 单位毫秒
	 */
	public void fadeOut(int maxTime) {
		cancelFadeInTimer();

		if(maxTime>0)
			iVolume = INT_VOLUME_MAX;
		else
			iVolume = INT_VOLUME_MIN;
		
		updateVolume(0);
		
		if(maxTime>0)
		{
			final Timer timer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					updateVolume(-1);

					// The fade stops at silence or once fadeIn or release has cleared the flag.
					if (iVolume == INT_VOLUME_MIN || !mIsFadeOut) {
						timer.cancel();
						timer.purge();
						mIsFadeOut = false;
					}
				}
			};

			int schedule = maxTime / INT_VOLUME_MAX;
			schedule = schedule == 0 ? 1 : schedule;

			mIsFadeOut = true;

			timer.schedule(timerTask,schedule, schedule);
			
		}
	}
	
	/**
	 * Called from both the timer thread and the caller's thread; synchronized keeps changes to
	 * iVolume in order.
	 */
	private synchronized void updateVolume(int add)
	{
		iVolume += add;
		if(iVolume<INT_VOLUME_MIN)
			iVolume=INT_VOLUME_MIN;
		else if(iVolume>INT_VOLUME_MAX)
			iVolume=INT_VOLUME_MAX;
		
		// Gain is 1 - ln(100 - v)/ln(100). A step of 0 gives 0, 90 gives 1 - ln10/ln100 = 0.5, and
		// 50 gives about 0.15. At 100 the log is negative infinity, so the result is clamped to 1.
		float fVolume = 1- (float)Math.log(INT_VOLUME_MAX - iVolume)/(float)Math.log(INT_VOLUME_MAX);	
		if(fVolume<FLOAT_VOLUME_MIN)
			fVolume=FLOAT_VOLUME_MIN;
		else if(fVolume>FLOAT_VOLUME_MAX)
			fVolume=FLOAT_VOLUME_MAX;
		
		// Exceptions from setStereoVolume are ignored, so a timer tick never throws.
		try {
			this.setStereoVolume(fVolume, fVolume);
		} catch (Exception e) {
		}
	}
	
	public void release()
	{
		cancelFadeInTimer();
		cancelFadeOutTimer();
		super.release();
	}
	
	private synchronized void cancelFadeInTimer()
	{
		mIsFadeIn = false;
	}
	
	/**
	 * Only clears the flag; the running timer stops on its next tick.
	 */
	private synchronized void cancelFadeOutTimer()
	{
		mIsFadeOut = false;
	}

	public boolean isFadeOut() {
		return mIsFadeOut;
	}
	
	public boolean isFadeIn() {
		return mIsFadeIn;
	}
}
