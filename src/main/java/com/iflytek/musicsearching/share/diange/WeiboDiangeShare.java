/*
 * Share target for Sina Weibo: supplies the menu icon and title, and on click passes the host
 * activity and share data to the helper's Weibo call.
 */
package com.iflytek.musicsearching.share.diange;

import android.app.Activity;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.BaseShare;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.ShareUtil;

public class WeiboDiangeShare extends BaseShare implements ShareDiangeInterface {

	/**
	 * The activity is required because the Weibo share call receives mActivity.
	 */
	public WeiboDiangeShare(Activity activity, ShareHandleInterface shareStateListener) {
        super(activity, shareStateListener);
    }

	@Override
	public int getIcon() {
		return R.drawable.share_sina_weibo_selector;
	}

	@Override
	public String getTitle() {
		return "新浪微博";
	}

	@Override
	public void onClickShare(ShareUtil.Builder data) {
		mShareUtil.shareToSinaWeibo(mActivity, data);
	}
}
