/*
 * WeChat friend entry for app or web links: it gives its icon and label, and on click wraps title,
 * content and url in an app Builder and sends it through ShareUtil.shareToWxPlatForm.
 */
package com.iflytek.musicsearching.share;

import com.iflytek.musicsearching.R;

public class WeiXinAppShare extends BaseShare implements ShareAppInterface {
    public WeiXinAppShare(ShareHandleInterface shareHandleInterface) {
        super(shareHandleInterface);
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
    public void onClickShare(String title, String content, String url) {
        mShareUtil.shareToWxPlatForm(ShareUtil.Builder.createApp(title, content,
            url));
    }
}
