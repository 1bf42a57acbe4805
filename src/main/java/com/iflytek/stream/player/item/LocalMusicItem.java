/*
 * Represents a music file on local storage. The stored path is returned as the URL, so requestUrl
 * returns without calling its listener. The item reports that it depends on the SD card. Two items
 * count as the same when their paths match, ignoring case and a leading "/mnt" prefix.
 */
package com.iflytek.stream.player.item;

import android.content.Context;

import com.iflytek.stream.player.PlayableItem;
import com.iflytek.stream.player.PlayerType;
import com.iflytek.stream.player.UrlMusicItem;

public class LocalMusicItem extends UrlMusicItem{

	private String mPath=null;

	public LocalMusicItem(String path){
		this.mPath=path;
	}

	public void setPath(String path){
		this.mPath=path;
	}

	@Override
	public String getUrl(){
		// Throws rather than returning null when neither the constructor nor setPath gave a path.
		if(mPath==null)throw new IllegalArgumentException("本地音乐：没有设置路径");
		return mPath;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeLocalMusic;
	}

	@Override
	public boolean isDependonSDCard() {
		return true;
	}

	@Override
	public void requestUrl(Context appContext,RequestUrlListener listener) {
		return;
	}

	@Override
	public void cancelReqeust() {

	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Local;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		if(item==null)return false;
		if(!(item instanceof LocalMusicItem))return false;
		String path1=this.mPath;
		if(mPath==null)return false;
		// "/mnt/sdcard/..." and "/sdcard/..." refer to the same file
		if(path1.startsWith("/mnt/"))path1=mPath.substring(4);
		
		
		LocalMusicItem pi=(LocalMusicItem)item;
		String path2=pi.mPath;
		if(path2==null)return false;
		// Example: "/mnt/sdcard/a.mp3" becomes "/sdcard/a.mp3", which matches another item whose
		// path is "/SDCARD/A.MP3".
		if(path2.startsWith("/mnt/"))path2=path2.substring(4);
		return path1.equalsIgnoreCase(path2);
	}



}
