/*
 * Contract for format parsers: one method reads audio settings from raw bytes, and the other turns
 * a byte count into a play duration using those settings.
 */
package com.iflytek.stream.player.streamplayer;

public abstract class BaseAudioParser {

	public abstract AudioParam parseAudioData(byte[] data);

	public abstract int parsePlayDuration(AudioParam param, long bytesCount);

}
