/*
 * Player lifecycle states returned by getState(); both players shown start in UNINIT.
 */
package com.iflytek.stream.player;

public enum PlayState {
	UNINIT, READY, PREPARE, OPENING, PLAYING, PAUSED
}
