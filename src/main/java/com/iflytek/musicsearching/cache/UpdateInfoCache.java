/*
 * Holds one UpdateInfo in a static field: it is null until setUpdateInfo runs or an instance is
 * built, and each constructor call replaces it with a fresh UpdateInfo.
 */
package com.iflytek.musicsearching.cache;

import com.iflytek.musicsearching.upgrade.UpdateInfo;

public class UpdateInfoCache  {

	private static UpdateInfo mUpdateInfo;
	public UpdateInfoCache() {
		mUpdateInfo = new UpdateInfo();
	}

	static public UpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	static public void setUpdateInfo(UpdateInfo updateInfo) {
		mUpdateInfo = updateInfo;
	}
}
