/*
 * Represents a music item identified by a string id, which reports the network player type and a
 * dependence on the network. Two items count as the same only when the other is also a
 * NetMusicItem and the ids are equal, ignoring case. A null id on this item never matches, and a
 * null id on the other makes equalsIgnoreCase return false.
 */
package com.iflytek.stream.player.item;

import android.content.Context;

import com.iflytek.stream.player.PlayableItem;
import com.iflytek.stream.player.PlayerType;
import com.iflytek.stream.player.UrlMusicItem;

public class NetMusicItem extends UrlMusicItem{
	
	private String mId=null;
	
	public NetMusicItem(String id){
		this.mId=id;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeNetMusic;
	}

	@Override
	public boolean isDependonNetwork() {
		return true;
	}

	@Override
	public String getUrl() {
		return null;
	}
	

	@Override
	public void requestUrl(Context appContext,RequestUrlListener listener) {

	}

	@Override
	public void cancelReqeust() {

	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Network;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		if(item==null)return false;
		if(!(item instanceof NetMusicItem))return false;
		if(mId==null)return false;
		return item!=null && item instanceof NetMusicItem && item!=null && 
				this.mId.equalsIgnoreCase(((NetMusicItem)item).mId);
	}

}
