/*
 * Contract for loading, saving and clearing a collection of entities under a caller-supplied
 * cookie, with each call reporting success as a boolean.
 */
package com.iflytek.musicsearching.cache;

import java.util.Collection;

public interface IEntitiesCache<T> {
    boolean loadCache(Object cookie, Collection<T> objList);

    boolean clearCache(Object cookie);

    boolean saveCache(Object cookie, Collection<T> objList);
}
