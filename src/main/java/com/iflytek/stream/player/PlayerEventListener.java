/*
 * Callbacks a player sends as playback moves on; PCMPlayer reports opening, start with duration in
 * ms, pause, resume, current time, stop and finish.
 */
package com.iflytek.stream.player;

public interface PlayerEventListener {
	void onStarted(int duration);

	void onOpening();

	void onPaused();

	void onResumed();

	void onFinished();

	void onErrorOccured(int err, String desc);

	void currentTime(int currentTime);

	void onStopped();

	void onReqeustUrlStart();

	void onRequestUrlEnd();

	void onStreamDataEnd();

	void onBuffering(int state);

	void onPrepare();

}
