/*
 * QQ space share target for videos. It builds a video share from title, content, picture url, mv
 * id and nickname, sends it with shareToQzone, and uses its own icon.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;

import com.iflytek.musicsearching.R;

/**
 * Q Q 空间 分享
 */
public class QzoneShare extends BaseShare implements ShareInteface {

	public QzoneShare(Activity activity,
			ShareHandleInterface shareStateListener) {
		super(activity, shareStateListener);
	}

	@Override
	public void onClickShare(String title, String content, String picUrl,
			String mvid, String nickname) {
		mShareUtil.shareToQzone(mActivity,
				ShareUtil.Builder.createVideo(title, content, picUrl, mvid, nickname));
	}

	@Override
	public int getIcon() {
		return R.drawable.dialog_send_success_qzone;
	}

	@Override
	public String getTitle() {
		return "QQ空间";
	}
}
