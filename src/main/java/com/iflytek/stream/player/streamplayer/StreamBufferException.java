/*
 * Unchecked exception with an optional message; DataItem.fillData throws it when given a null
 * buffer.
 */
package com.iflytek.stream.player.streamplayer;

/*
 * 异常属于运行时异常，不需要捕获
 * 根据需要随时抛出
 * */
public class StreamBufferException extends RuntimeException {
	private static final long serialVersionUID = -1093351844821814332L;

	/**
	 * StreamBuffer的各种异常
	 */
	public StreamBufferException() {
		super();
	}

	public StreamBufferException(String detailMessage) {
		super(detailMessage);
	}
}
