/*
 * Moments entry for app or web links: it gives its icon and label, and on click wraps title,
 * content and url in an app Builder for ShareUtil.shareToWxCircle, which calls onShareFail if
 * WeChat is not installed.
 */
package com.iflytek.musicsearching.share;

import com.iflytek.musicsearching.R;

public class WeiXinCircleAppShare extends BaseShare implements ShareAppInterface {
    public WeiXinCircleAppShare(ShareHandleInterface shareHandleInterface) {
        super(shareHandleInterface);
    }

    @Override
    public int getIcon() {
        return R.drawable.app_share_weixincircle_selector;
    }

    @Override
    public String getTitle() {
        return "朋友圈";
    }

    @Override
    public void onClickShare(String title, String content, String url) {
        mShareUtil.shareToWxCircle(ShareUtil.Builder.createApp(title, content,
            url));
    }
}
