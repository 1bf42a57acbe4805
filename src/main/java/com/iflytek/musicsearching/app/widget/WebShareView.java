/*
 * Share view that logs a click event carrying the page title and hands the tapped platform a web
 * share built from the stored title, content and URL.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.musicsearching.share.ShareUtil;
import com.iflytek.musicsearching.share.diange.ShareDiangeInterface;
import com.iflytek.musicsearching.util.EventLogUtil;

public class WebShareView extends BaseShareView {
    /**
     * Default to empty strings, so a share made before setShareInfo sends empty values rather than
     * null.
     */
    private String shareTitle="";
    private String shareContent="";
    private String shareUrl="";

    public WebShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onShareItemClick(ShareDiangeInterface platform) {
        EventLogUtil.onEvent("click_new_web_share","title",shareTitle);
        platform.onClickShare(ShareUtil.Builder.createWebShare(shareTitle,shareContent,shareUrl));
    }

    public  void  setShareInfo(String shareTitle,String shareContent,String shareUrl){
        this.shareTitle=shareTitle;
        this.shareContent=shareContent;
        this.shareUrl=shareUrl;
    }
}
