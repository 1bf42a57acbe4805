/*
 * Callbacks fired around each DataItem's playback and after the last item.
 */
package com.iflytek.stream.player.streamplayer;

public interface IPlayAudioItemListener {
	// 播放音频数据前的回调
	void onBeginPlayAudioItem(DataItem item);
	
	// 播放音频数据后的回调
	void onEndPlayAudioItem(DataItem item);
	
	// 播放完所有音频数据后的回调
	void onPlayAudioItemOver();
}
