/*
 * Playable item naming an Android resource id, played by the resource player and equal to another
 * item when the ids match.
 */
package com.iflytek.stream.player;

public class ResourcePlayItem extends PlayableItem {
	private int mResId = -1;

	public ResourcePlayItem(int res) {
		mResId = res;
		// Non-positive ids throw, so every instance holds a positive id.
		if (mResId <= 0) {
			throw new IllegalArgumentException("");
		}
	}

	@Override
	public PlayableItemType getItemType() {
		return PlayableItemType.Type_Res;
	}

	@Override
	public PlayerType getPlayerID() {
		return PlayerType.TypeResMusic;
	}

	@Override
	protected boolean isTheSame(PlayableItem item) {
		ResourcePlayItem rp = (ResourcePlayItem) item;
		return (mResId == rp.mResId);
	}

	public int getResourceId() {
		return mResId;
	}
}
