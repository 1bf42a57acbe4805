/*
 * Integer player state codes, from 0 for uninitialized up to 4 for buffering, defined as plain
 * constants.
 */
package com.iflytek.stream.player.streamplayer;

public interface StreamPlayState {
	// 播放没有初始化时的状态
	public static final int MPS_UNINIT = 0;
	
	// 播放准备时的状态
	public static final int MPS_PREPARE = 1;
	
	// 播放过程中的状态
	public static final int MPS_PLAYING = 2;
	
	// 播放暂停时的状态
	public static final int MPS_PAUSE = 3;
	
	// 播放缓冲时的状态
	public static final int MPS_BUFFERING = 4;	
}
