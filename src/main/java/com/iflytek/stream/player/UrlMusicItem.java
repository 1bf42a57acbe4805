/*
 * Base for items whose audio comes from a URL; it holds an optional cache file path and a request
 * listener. requestUrl only stores the listener, and notifyRequestUrlResult later reports to it if
 * one is set.
 */
package com.iflytek.stream.player;

import android.content.Context;

public abstract class UrlMusicItem extends PlayableItem {
	private RequestUrlListener mListener;
	private String mCacheFile;

	public UrlMusicItem() {
	}

	public UrlMusicItem(String cacheFile) {
		mCacheFile = cacheFile;
	}

	@Override
	public void setCacheFile(String cacheFile) {
		mCacheFile = cacheFile;
	}

	@Override
	public String getCacheFile() {
		return mCacheFile;
	}

	public String getUrl() {
		return null;
	}

	public void requestUrl(Context c, RequestUrlListener listener) {
		mListener = listener;
	}

	public void cancelReqeust() {

	}

	protected void notifyRequestUrlResult(String url, int err, String desc) {
		if (mListener != null) {
			mListener.onRequestUrlComplete(url, err, desc);
		}
	}
}
