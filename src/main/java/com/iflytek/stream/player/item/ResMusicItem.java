/*
 * Represents audio named by an integer resource id, set through the constructor or setResId, and
 * played with the resource player type. Two items are the same when both are ResMusicItem
 * instances with equal ids. The no-argument constructor leaves the id at 0.
 */
package com.iflytek.stream.player.item;

import com.iflytek.stream.player.PlayableItem;
import com.iflytek.stream.player.PlayerType;

public class ResMusicItem extends PlayableItem{
	
	private int mResId;

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeResMusic;
	}
	
	public ResMusicItem(){
		
	}
	
	public ResMusicItem(int resId){
		this.mResId=resId;
	}
	
	public void setResId(int resId){
		this.mResId=resId;
	}
	
	public int getResId(){
		return this.mResId;
	}
	

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Res;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		return item!=null && item instanceof ResMusicItem && this.mResId ==((ResMusicItem)item).mResId;
	}

}
