/*
 * Opens a library disk LRU cache in a named cache directory. It hands out wrapped snapshots for
 * reads and wrapped editors for writes. flushCache and closeCache check avaliable first, so they
 * do nothing when the cache never opened or is already closed.
 */
package com.iflytek.cache;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/**
 * 每个条目一个值的磁盘 LRU 缓存，目录为 DiskCacheUtil.getDiskCacheDir(context, uniqueName)。
 */
public class SimpleDiskLruCache {

    /**
     * Stays null if opening failed. get and edit call it without a check, so callers test
     * avaliable first.
     */
    private com.jakewharton.disklrucache.DiskLruCache mCache;

    public SimpleDiskLruCache(Context context, int appVersion, String uniqueName, int maxSize) {
        try {
            // A value count of 1 gives one file per key. Once maxSize bytes are exceeded, least
            // recently used entries are evicted. A different appVersion makes the library discard
            // the existing cache contents.
            mCache = com.jakewharton.disklrucache.DiskLruCache.open(
                    DiskCacheUtil.getDiskCacheDir(context, uniqueName), appVersion, 1, maxSize);
        } catch (IOException e) {
            Log.e("SimpleDiskLruCache", "open failed", e);
        }
    }

    /** 缓存已打开且未关闭 */
    public boolean avaliable() {
        return mCache != null && !mCache.isClosed();
    }

    public DiskLruCache.Snapshot get(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot s = mCache.get(key);
        // A missing key returns null rather than an empty snapshot.
        return s == null ? null : new DiskLruCache.Snapshot(s);
    }

    /** 条目正在被编辑时返回 null */
    public DiskLruCache.Editor edit(String key) throws IOException {
        com.jakewharton.disklrucache.DiskLruCache.Editor e = mCache.edit(key);
        return e == null ? null : new DiskLruCache.Editor(e);
    }

    public void flushCache() {
        try {
            if (avaliable()) mCache.flush();
        } catch (IOException e) {
            Log.e("SimpleDiskLruCache", "flush failed", e);
        }
    }

    public void closeCache() {
        try {
            if (avaliable()) mCache.close();
        } catch (IOException e) {
            Log.e("SimpleDiskLruCache", "close failed", e);
        }
    }
}
