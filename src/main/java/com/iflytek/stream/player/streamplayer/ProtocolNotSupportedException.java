/*
 * Unchecked exception with an optional detail message, so callers need not declare or catch it.
 */
package com.iflytek.stream.player.streamplayer;

public class ProtocolNotSupportedException extends RuntimeException {
	private static final long serialVersionUID = 2177353614529541999L;

	public ProtocolNotSupportedException() {
		super();
	}

	public ProtocolNotSupportedException(String detailMessage) {
		super(detailMessage);
	}

}
