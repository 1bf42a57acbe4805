/*
 * QQ share target for app links. It packs title, content and url with ShareUtil.Builder.createApp
 * and sends them to QQ, with progress reported through the inherited relay.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;

import com.iflytek.musicsearching.R;

/**
 * Q Q 分享
 */
public class QQAppShare extends BaseShare implements ShareAppInterface {

	public QQAppShare(Activity activity,
			ShareHandleInterface shareStateListener) {
		super(activity, shareStateListener);
	}

	@Override
	public void onClickShare(String title, String content, String url) {
		mShareUtil.shareToQQ(mActivity, ShareUtil.Builder.createApp(title, content, url));
	}

	@Override
	public int getIcon() {
		return R.drawable.app_share_qq_selector;
	}

	@Override
	public String getTitle() {
		return "QQ";
	}

}
