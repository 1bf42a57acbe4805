/*
 * Implements IAudioTrack by passing each call to an android.media.AudioTrack created in init, so
 * init must run before any other method. getCurrentTime returns UNABLE_READ_TIME, so this track
 * reports no playback position.
 */
package com.iflytek.stream.player.streamplayer;

import android.media.AudioTrack;

@SuppressWarnings("deprecation")
public class SystemAudioTrack implements IAudioTrack {
	private AudioTrack mAudioTrack;
	
	@Override
	public void init(int streamType, int sampleRateInHz, int channelConfig,
			int audioFormat, int bufferSizeInBytes, int mode,
			int RecordingSessionId) {
		// The stream-type constructor and setStereoVolume are deprecated Android APIs, which the
		// class-level suppression covers.
		mAudioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig,
				audioFormat, bufferSizeInBytes, mode);
	}

	@Override
	public void release() {
		mAudioTrack.release();
	}

	@Override
	public void play() throws IllegalStateException {
		mAudioTrack.play();
	}

	@Override
	public void stop() throws IllegalStateException {
		mAudioTrack.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		mAudioTrack.pause();
	}

	@Override
	public void flush() {
		mAudioTrack.flush();
	}

	@Override
	public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
		// Returns AudioTrack's result: the number of bytes written, or a negative error code.
		return mAudioTrack.write(audioData, offsetInBytes, sizeInBytes);
	}

	@Override
	public int setStereoVolume(float leftGain, float rightGain) {
		return mAudioTrack.setStereoVolume(leftGain, rightGain);
	}
	
	@Override
	public int getCurrentTime() {
		return UNABLE_READ_TIME;
	}

}
