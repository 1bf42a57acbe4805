/*
 * Declares an audio decoder contract: buffer size hints, decoding input chunks into PCM bytes, a
 * progress query, and a release step once decoding ends.
 */
package com.iflytek.codec;

public abstract class BaseAudioDecoder {
	public abstract int getRecommandedInputBufferSize();
	
	public abstract int getRecommandedOutputBufferSize(int inLen);
	/**
	 * 解码, 返回PCM音频数据
	 */
	public abstract byte[] decode(byte[] src, int n, boolean isLast);

	public abstract long getDecoderProgress();
	
	/**
	 * 解码完成后要调用本方法清理资源
	 */
	public abstract void release();
}
