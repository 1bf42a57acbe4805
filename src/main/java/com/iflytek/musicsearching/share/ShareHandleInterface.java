/*
 * Callbacks that BaseShare forwards from ShareUtil: share start, success and failure.
 */
package com.iflytek.musicsearching.share;

public interface ShareHandleInterface {
	void shareStart();

	void shareComplete();

	void shareError(String errorMsg);
}
