package com.iflytek.codec;

/**
 * 如果创建MP3解码器失败,则抛出此异常
 */
public class MP3DecoderException extends RuntimeException {
    /**
     * This value stays fixed so serialized instances can still be read back.
     */
    private static final long serialVersionUID = -7311624890138056151L;

    public MP3DecoderException() {
        super();
    }

    /**
     * Consturct a new {@code MP3DecoderException} instance
     * 
     * @param msg
     *            the details message for the exception.
     */
    public MP3DecoderException(String msg) {
        super(msg);
    }
}
