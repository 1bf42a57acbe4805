/*
 * Share target for a WeChat friend: supplies the menu icon and title, and on click passes the
 * share data to the helper's WeChat call.
 */
package com.iflytek.musicsearching.share.diange;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.share.BaseShare;
import com.iflytek.musicsearching.share.ShareHandleInterface;
import com.iflytek.musicsearching.share.ShareUtil;

public class WeiXinDiangeShare extends BaseShare implements ShareDiangeInterface {

    /**
     * No activity is passed, unlike the QQ, Qzone and Weibo targets; the WeChat call needs only
     * the data.
     */
    public WeiXinDiangeShare(ShareHandleInterface shareStateListener) {
        super(shareStateListener);
    }

    @Override
    public int getIcon() {
        return R.drawable.app_share_weixin_selector;
    }

    @Override
    public String getTitle() {
        return "微信好友";
    }

    @Override
    public void onClickShare(ShareUtil.Builder data) {
        mShareUtil.shareToWxPlatForm(data);
    }
}
