/*
 * Single callback invoked when playback completes.
 */
package com.iflytek.stream.player.streamplayer;

public interface IPlayComplete {
	void onPlayComplete();
}
