/*
 * Base for anything a player can play. Subclasses supply an item type and the PlayerType that
 * picks a compatible player, and they decide equality in isTheSame. isTheSameItem first rejects
 * null and mismatched item types, so isTheSame may cast its argument to its own class. The other
 * members are defaults: no id, empty size and duration, no network or SD card dependency,
 * segmented download on and audio cache off.
 */
package com.iflytek.stream.player;

public abstract class PlayableItem {

	public static enum PlayableItemType {
		Type_TTS, Type_Res, Type_Network, Type_Url, Type_Local, Type_PCM, Type_Assets
	}

	public String getId() {
		return null;
	}

	public String getFileSize() {
		return "";
	}

	public String getDuration() {
		return "";
	}

	public abstract PlayableItemType getItemType();

	public abstract PlayerType getPlayerID();

	public boolean isDependonNetwork() {
		return false;
	}

	public boolean isDependonSDCard() {
		return false;
	}

	public boolean isTheSameItem(PlayableItem item) {
		if (item == null || getItemType() != item.getItemType()) {
			return false;
		}
		return isTheSame(item);
	}

	protected abstract boolean isTheSame(PlayableItem item);

	/**
	 * 是否使用分段下载技术？
	 */
	public boolean useSegmentedDownload() {
		return true;
	}

	/**
	 * 是否支持音频数据缓存？
	 */
	public boolean isSupportAudioCache() {
		return false;
	}

	public void setCacheFile(String cacheFile) {
	}

	public String getCacheFile() {
		return null;
	}

	/**
	 * Callbacks for resolving an item's URL; UrlMusicItem forwards results to
	 * onRequestUrlComplete.
	 */
	public static interface RequestUrlListener {
		void onReqeustUrlStart();
		void onReqeustUrlCancel();
		void onRequestUrlComplete(String url, int err, String desc);
	}
}
