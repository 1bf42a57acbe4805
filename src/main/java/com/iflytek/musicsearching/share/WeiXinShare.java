/*
 * WeChat friend entry for MV shares: it gives its icon and label, and on click sends a createVideo
 * Builder through ShareUtil.shareToWxPlatForm, after the cover at mPictureUrl has downloaded when
 * one is given.
 */
package com.iflytek.musicsearching.share;

import com.iflytek.musicsearching.R;

public class WeiXinShare extends BaseShare implements ShareInteface {
    public WeiXinShare(ShareHandleInterface shareHandleInterface) {
        super(shareHandleInterface);
    }

    @Override
    public int getIcon() {
        return R.drawable.dialog_send_success_weixin;
    }

    @Override
    public String getTitle() {
        return "微信好友";
    }

    @Override
    public void onClickShare(String title, String content, String mPictureUrl, String mid, String userName) {
        mShareUtil.shareToWxPlatForm(ShareUtil.Builder.createVideo(title, content, mPictureUrl, mid, userName));
    }
}
