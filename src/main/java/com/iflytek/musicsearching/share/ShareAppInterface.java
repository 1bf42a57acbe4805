/*
 * Contract for app-link share targets: icon, label and click handling.
 */
package com.iflytek.musicsearching.share;

public interface ShareAppInterface {
	public int getIcon();

	public String getTitle();

	public void onClickShare(String title, String content, String url);
}
