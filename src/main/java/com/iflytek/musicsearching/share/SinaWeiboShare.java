/*
 * Weibo entry in the share menu: it gives its icon and label, and on click builds an MV share with
 * a per-user link and hands it, with the activity, to ShareUtil.shareToSinaWeibo, which waits for
 * the cover to download.
 */
package com.iflytek.musicsearching.share;

import android.app.Activity;

import com.iflytek.musicsearching.R;

public class SinaWeiboShare extends BaseShare implements ShareInteface {

    public SinaWeiboShare(Activity activity,ShareHandleInterface shareStateListener) {
        super(activity, shareStateListener);
    }

    @Override
    public int getIcon() {
        return R.drawable.dialog_send_success_sina;
    }

    @Override
    public String getTitle() {
        return "新浪微博";
    }

    @Override
    public void onClickShare(String mvTitle, String mvContent, String picUrl, String mid, String userName) {
        mShareUtil.shareToSinaWeibo(mActivity, ShareUtil.Builder.createVideo(mvTitle, mvContent,
            picUrl, mid, userName));
    }

}
