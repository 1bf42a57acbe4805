/*
 * Callback that receives an audio format name as a string.
 */
package com.iflytek.stream.player.streamplayer;

public interface OnAudioFormatListener {
	void onAudioFormat(String format);
}
