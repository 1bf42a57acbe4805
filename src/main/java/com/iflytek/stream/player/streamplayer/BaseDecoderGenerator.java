/*
 * Factory contract for audio decoders, with an overload that passes a recommended buffer length to
 * the new decoder.
 */
package com.iflytek.stream.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;

public abstract class BaseDecoderGenerator {
	public abstract BaseAudioDecoder newDecoder();

	public abstract BaseAudioDecoder newDecoder(int recommendBufferLen);
}
