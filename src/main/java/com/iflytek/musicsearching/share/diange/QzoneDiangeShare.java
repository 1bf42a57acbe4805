/*
 * Share target for Qzone: supplies the menu icon and title, and on click starts the share only
 * when the Qzone client is installed.
 */
package com.iflytek.musicsearching.share.diange;

import android.app.Activity;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.BaseShare;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.ShareUtil;

public class QzoneDiangeShare extends BaseShare implements ShareDiangeInterface {

	public QzoneDiangeShare(Activity activity,ShareHandleInterface shareStateListener) {
		super(activity,shareStateListener);
	}

	@Override
	public int getIcon() {
		return R.drawable.app_share_qzone_selector;
	}

	@Override
	public String getTitle() {
		return "QQ空间";
	}

	@Override
	public void onClickShare(ShareUtil.Builder data) {
		// Without the client nothing is started; the listener's shareError receives an install
		// prompt instead.
		if (mShareUtil.hasQQZoneAPK()) {
		    mShareUtil.startShareActivity(mActivity, data, "");
		} else {
			mShareHandleInterface.shareError("请安装QQ空间客户端！");
		}
	}
}
