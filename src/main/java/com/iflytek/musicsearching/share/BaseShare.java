/*
 * Common base for share targets. It owns a ShareUtil and relays that utility's start, success and
 * failure callbacks to the ShareHandleInterface given at construction. Subclasses launch shares
 * through mActivity and mShareUtil.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;

public class BaseShare {

	protected Activity mActivity;

	private ShareUtil.ShareStateListener mOnShareStateListener = new ShareUtil.ShareStateListener() {

		@Override
		public void onShareStart() {
			mShareHandleInterface.shareStart();
		}

		@Override
		public void onShareSuccess() {
			mShareHandleInterface.shareComplete();
		}

		@Override
		public void onShareFail(String error) {
			mShareHandleInterface.shareError(error);
		}
	};
	protected ShareUtil mShareUtil = new ShareUtil();
	protected ShareHandleInterface mShareHandleInterface;

	public BaseShare(ShareHandleInterface shareStateListener) {
		mShareUtil.setOnShareStateListener(mOnShareStateListener);
		mShareHandleInterface = shareStateListener;
	}

	public BaseShare(Activity activity, ShareHandleInterface shareStateListener) {
		this(shareStateListener);
		this.mActivity = activity;
	}
}
