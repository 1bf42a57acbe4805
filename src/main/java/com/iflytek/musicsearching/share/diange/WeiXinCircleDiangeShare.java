/*
 * Share target for the WeChat timeline: supplies the menu icon and title, and on click passes the
 * share data to the helper's WeChat-circle call.
 */
package com.iflytek.musicsearching.share.diange;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.BaseShare;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.ShareUtil;

public class WeiXinCircleDiangeShare extends BaseShare implements ShareDiangeInterface {

	/**
	 * Takes no activity, since the WeChat call here uses only the share data.
	 */
	public WeiXinCircleDiangeShare(ShareHandleInterface shareStateListener) {
		super(shareStateListener);
	}

	@Override
	public int getIcon() {
		return R.drawable.app_share_weixincircle_selector;
	}

	public String getTitle() {
		return "朋友圈";
	}

	@Override
	public void onClickShare(ShareUtil.Builder data) {
		mShareUtil.shareToWxCircle(data);
	}
}
