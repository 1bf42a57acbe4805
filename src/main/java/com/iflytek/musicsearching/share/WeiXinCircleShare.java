/*
 * Moments entry for MV shares: it gives its icon and label, and on click builds a createVideo
 * share from its five arguments and sends it through ShareUtil.shareToWxCircle.
 */
package com.iflytek.musicsearching.share;

import com.iflytek.musicsearching.R;

public class WeiXinCircleShare extends BaseShare implements ShareInteface {

    public WeiXinCircleShare(ShareHandleInterface shareHandleInterface) {
        super(shareHandleInterface);
    }

    @Override
    public int getIcon() {
        return R.drawable.dialog_send_success_wxcircle;
    }

    @Override
    public String getTitle() {
        return "微信朋友圈";
    }

    @Override
    public void onClickShare(String title, String content,String mPictureUrl, String mid,String userName) {
        mShareUtil.shareToWxCircle(ShareUtil.Builder.createVideo(title, content, mPictureUrl,mid,userName));
    }
}
