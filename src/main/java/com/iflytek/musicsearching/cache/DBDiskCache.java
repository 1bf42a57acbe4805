/*
 * Implements IEntitiesCache without any storage: load, clear and save all return false and leave
 * the cookie and collection untouched.
 */
package com.iflytek.musicsearching.cache;

import java.util.Collection;

public class DBDiskCache<T> implements IEntitiesCache<T> {

	@Override
	public boolean loadCache(Object cookie, Collection<T> objList) {
		return false;
	}

	@Override
	public boolean clearCache(Object cookie) {
		return false;
	}

	@Override
	public boolean saveCache(Object cookie, Collection<T> objList) {
		return false;
	}

}
