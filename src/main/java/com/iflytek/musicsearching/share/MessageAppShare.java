/*
 * Share target for SMS. It supplies its icon and label, and on click builds an app share from the
 * title, content and url and sends it through the inherited ShareUtil.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;

import com.iflytek.musicsearching.R;

public class MessageAppShare extends BaseShare implements ShareAppInterface {
	public MessageAppShare(Activity activity,
			ShareHandleInterface shareStateListener) {
		super(activity, shareStateListener);
	}
	
	@Override
	public int getIcon() {
		return R.drawable.app_share_sms_selector;
	}

	@Override
	public void onClickShare(String title, String content, String url) {
		mShareUtil.shareToSMS(mActivity, ShareUtil.Builder.createApp(title, content, url));
	}

	@Override
	public String getTitle() {
		return "短信";
	}
}
