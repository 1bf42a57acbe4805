/*
 * Audio output track abstraction: set up with init, then written to, controlled and queried for
 * position.
 */
package com.iflytek.stream.player.streamplayer;

public interface IAudioTrack {

	/**
	 * Value getCurrentTime returns when an implementation cannot report the playback position.
	 */
	public static int UNABLE_READ_TIME = -80000;
	
	void init(int streamType, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode,
			int RecordingSessionId);

	void release();
	
	void play();

	void stop();

	void pause();

	void flush();

	int write(byte[] audioData, int offsetInBytes, int sizeInBytes);

	int setStereoVolume(float leftGain, float rightGain);
	
	int getCurrentTime();
	
}
