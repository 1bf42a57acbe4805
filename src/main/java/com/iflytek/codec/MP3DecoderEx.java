/*
 * Exposes static native MP3 calls from the "mad" library, loaded at class initialization; each
 * call after init takes the int handle init returned.
 */
package com.iflytek.codec;

/**
 * 本地MP3解码器接口
 */
public class MP3DecoderEx {
    static {

        System.loadLibrary("mad");
    }

    public native static int init(int recommendedBufferlen);

    public native static byte[] decode(int decoder, byte[] pcmbuffer, int n, boolean isStart);

    public native static int unInit(int decoder);
    
    public native static long getProgress(int decoder);
}
