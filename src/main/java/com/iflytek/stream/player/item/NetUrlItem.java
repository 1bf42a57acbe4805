/*
 * Represents a network item played directly from a URL string, with an optional integer id that
 * defaults to -1. It uses the network player type, reports a dependence on the network and reports
 * support for audio caching. Sameness requires both the id and the URL to match.
 */
package com.iflytek.stream.player.item;

import com.iflytek.stream.player.PlayableItem;
import com.iflytek.stream.player.PlayerType;
import com.iflytek.stream.player.UrlMusicItem;

public class NetUrlItem extends UrlMusicItem{
	
	private String mUrl=null;
	private int mId = -1;
	public NetUrlItem(){
		
	}

	public NetUrlItem(String url){
		this.mUrl=url;
	}
	
	public NetUrlItem(String url,int id){
		this.mUrl=url;
		this.mId = id;
	}
	
	public void setItemId(int id)
	{
		this.mId = id;
	}
	public int getItemId()
	{
		return this.mId;
	}
	
	public void setUrl(String url){
		this.mUrl=url;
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
		return mUrl;
	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Url;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		boolean isSame = false;
		if (item != null && item instanceof NetUrlItem)
		{
			NetUrlItem other = (NetUrlItem)item;
			if (this.mId == other.mId)
			{
				// A null URL on this item never matches. Ids are compared first, so two items with
				// the same URL but ids -1 and 5 are different.
				if (this.mUrl != null && this.mUrl.equalsIgnoreCase(other.mUrl))
				{
					isSame = true;
				}
			}
		}
		return isSame;
	}

	@Override
	public boolean isSupportAudioCache() {
		return true;
	}
}
