/*
 * Share target for QQ: gives the share menu its icon and title, and on click passes the host
 * activity and share data to the inherited helper's QQ call.
 */
package com.iflytek.musicsearching.share.diange;

import android.app.Activity;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.BaseShare;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.ShareUtil;

public class QQDiangeShare extends BaseShare implements ShareDiangeInterface {

	/**
	 * The activity goes to the base constructor; onClickShare later passes mActivity on.
	 */
	public QQDiangeShare(Activity activity, ShareHandleInterface shareStateListener) {
		super(activity, shareStateListener);
	}

	@Override
	public int getIcon() {
		return R.drawable.app_share_qq_selector;
	}

	@Override
	public String getTitle() {
		return "QQ";
	}

	@Override
	public void onClickShare(ShareUtil.Builder data) {		
		mShareUtil.shareToQQ(mActivity, data);
	}
}
