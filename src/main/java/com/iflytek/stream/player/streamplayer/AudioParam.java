package com.iflytek.stream.player.streamplayer;

/**
 * Stream format worked out by a parser; the setters map the raw values to codes.
 */
public class AudioParam {
	private int mBitsFormat;
	private int mSampleRate;
	private int mChannel;
	private int mFrameSize;
	private int mFirstFrameOffset = 0;
	private int mFrameCount = 0;

	/**
	 * 16 bits or more gives code 2, anything smaller gives code 3.
	 */
	public void setBitsPerSample(int bits) {
		if (bits >= 16)
			mBitsFormat = 2;
		else
			mBitsFormat = 3;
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
	 * Two or more channels give code 3, one channel gives code 2.
	 */
	public void setChannel(int channel) {
		if (channel >= 2)
			mChannel = 3;
		else
			mChannel = 2;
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
