/*
 * Contract for a share target: menu icon drawable id, menu title, and the click action on share
 * data.
 */
package com.iflytek.musicsearching.share.diange;

import com.iflytek.musicsearching.share.ShareUtil;

public interface ShareDiangeInterface {
    public int getIcon();

    public String getTitle();

    public void onClickShare(ShareUtil.Builder data);
}
