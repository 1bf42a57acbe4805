/*
 * Holds the audio settings parsed from a stream. Raw bit depth and channel count are turned into
 * Android AudioFormat constants. Frame size, frame count and the offset of the first frame are
 * kept as given.
 */
package com.iflytek.stream.player.streamplayer;

import android.media.AudioFormat;

public class AudioParam {
	/**
	 * Holds an AudioFormat encoding constant, not a bit count. It stays 0 until setBitsPerSample
	 * runs.
	 */
	private int mBitsFormat;
	private int mSampleRate;
	/**
	 * Holds an AudioFormat channel configuration constant, not a channel count.
	 */
	private int mChannel;
	private int mFrameSize;
	/**
	 * Offset and frame count stay 0 unless a parser sets them.
	 */
	private int mFirstFrameOffset = 0;
	private int mFrameCount = 0;

	/**
	 * 16 bits or more gives ENCODING_PCM_16BIT, anything smaller ENCODING_PCM_8BIT.
	 */
	public void setBitsPerSample(int bits) {
		if (bits >= 16)
			mBitsFormat = AudioFormat.ENCODING_PCM_16BIT;
		else
			mBitsFormat = AudioFormat.ENCODING_PCM_8BIT;
	}

	public int getFormat() {
		return mBitsFormat;
	}

	public void setFirstFrameOffset(int offset) {
		mFirstFrameOffset = offset;
	}

	public int getFirstFrameOffset() {
		return mFirstFrameOffset;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}

	public int getSampleRate() {
		return this.mSampleRate;
	}

	/**
	 * Two or more channels give CHANNEL_CONFIGURATION_STEREO, one channel CHANNEL_CONFIGURATION_MONO.
	 */
	public void setChannel(int channel) {
		if (channel >= 2)
			mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else
			mChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	}

	public int getChannel() {
		return mChannel;
	}

	public void setFrameSize(int size) {
		mFrameSize = size;
	}

	public int getFrameSize() {
		return this.mFrameSize;
	}

	public void setFrameCount(int count) {
		mFrameCount = count;
	}

	public int getFrameCount() {
		return mFrameCount;
	}
}
