/*
 * Supplies new MP3DecoderWrapper decoders, optionally passing a recommended buffer length on to
 * the wrapper's constructor.
 */
package com.iflytek.stream.player.streamplayer;

import com.iflytek.codec.BaseAudioDecoder;
import com.iflytek.codec.MP3DecoderWrapper;

public class MP3DecoderGenerator extends BaseDecoderGenerator {

	@Override
	public BaseAudioDecoder newDecoder() {
		return new MP3DecoderWrapper();
	}

	@Override
	public BaseAudioDecoder newDecoder(int recommendBufLen) {
		return new MP3DecoderWrapper(recommendBufLen);
	}

}
