package com.iflytek.musicsearching.share;

/**
 * A share target for MV content; implementations pass every argument to
 * ShareUtil.Builder.createVideo.
 */
public interface ShareInteface {

	public int getIcon();

	public String getTitle();

	/**
	 * 根据不同分享处理方式不同
	 * 
	 * @param title
	 * @param content
	 * @param picUrl
	 * @param mvid
	 * @param nickname
	 */
	public void onClickShare(String title, String content, String picUrl,
			String mvid, String nickname);

}
