/*
 * QQ space share target for app links. It packs title, content and url with
 * ShareUtil.Builder.createApp and sends them with shareToQzone through the inherited relay.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;

import com.iflytek.musicsearching.R;

/**
 * Q Q空间 分享
 */
public class QzoneAppShare extends BaseShare implements ShareAppInterface {

	public QzoneAppShare(Activity activity,
			ShareHandleInterface shareStateListener) {
		super(activity, shareStateListener);
	}

	@Override
	public void onClickShare(String title, String content, String url) {
		mShareUtil.shareToQzone(mActivity,
				ShareUtil.Builder.createApp(title, content, url));
	}

	@Override
	public int getIcon() {
		return R.drawable.app_share_qzone_selector;
	}

	@Override
	public String getTitle() {
		return "QQ空间";
	}
}
