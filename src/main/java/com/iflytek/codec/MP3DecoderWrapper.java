/*
 * Adapts the native MP3 calls to the decoder contract by holding one native handle per instance. A
 * constructor obtains the handle and throws if it is negative. Decode and progress pass the handle
 * through. Release frees the handle and sets it to -1, after which decode returns null and
 * progress returns 0 without touching native code.
 */
package com.iflytek.codec;

/**
 * MP3解码器
 * 
 * 用于将MP3编码的数据解码成PCM数据
 */
public class MP3DecoderWrapper extends BaseAudioDecoder {
	public static final String TAG = "MP3DecoderWrapper";

	// 本地解码器指针
	private int mDecoderHandler = -1;

	// 解码器的输入缓冲区大小(期望)
	public static final int RECOMMENDED_BUFFER_LEN = 1024 * 4;
	private int mRecommendBufferLen;

	/**
	 * 新建一个MP3解码器
	 */
    public MP3DecoderWrapper() {
		init(RECOMMENDED_BUFFER_LEN);
	}

	/**
	 * 新建一个MP3解码器
	 * 
	 * @param recommendBufferLen
	 *            引擎希望的输入缓冲区大小
	 */
    public MP3DecoderWrapper(int recommendBufferLen) {
		init(recommendBufferLen);
	}

	/**
	 * 释放解码器
	 */
	@Override
	public void release() {
		// The guard and the reset to -1 together make a second release call do nothing, so the
		// same handle is never freed twice.
		if (mDecoderHandler >= 0) {
			MP3DecoderEx.unInit(mDecoderHandler);
			mDecoderHandler = -1;
		}
	}

	@Override
	public byte[] decode(byte[] in, int n, boolean isLastFrame) {
		if (mDecoderHandler < 0)
			return null;
		return MP3DecoderEx.decode(mDecoderHandler, in, n, isLastFrame);
	}

	private void init(int recommendBufferLen) {
		mRecommendBufferLen = recommendBufferLen;
		mDecoderHandler = MP3DecoderEx.init(mRecommendBufferLen);
		// A negative handle from native init is the failure signal, so a constructed wrapper
		// always starts with a usable handle.
		if (mDecoderHandler < 0)
			throw new MP3DecoderException("MP3解码器创建失败!");
	}

	@Override
	public int getRecommandedInputBufferSize() {
		return mRecommendBufferLen;
	}

	@Override
	public int getRecommandedOutputBufferSize(int in) {
		// The output estimate is a fixed multiple of the input length; for example, the default
		// 4096-byte input gives 204800 bytes.
		return in * 50;
	}

	@Override
	public long getDecoderProgress() {
		if (mDecoderHandler < 0)
			return 0;
		return MP3DecoderEx.getProgress(mDecoderHandler);
	}
}
