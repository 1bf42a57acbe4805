/*
 * Supplies one hook to BaseShareView: when a platform in the panel is picked, it builds a picture
 * share from the two saved image paths and hands it to that platform.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.share.ShareUtil;
import com.iflytek.musicsearching.share.diange.ShareDiangeInterface;

/**
 * 点歌成功页的分享面板：分享成功页保存的两张分享图（FilePath.shareDiangePic / shareDiangePicSmall）。
 */
public class ShareDianGeView extends BaseShareView {

	public ShareDianGeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onShareItemClick(ShareDiangeInterface platform) {
		platform.onClickShare(ShareUtil.Builder.createPic(FilePath.shareDiangePic, FilePath.shareDiangePicSmall));
	}
}
