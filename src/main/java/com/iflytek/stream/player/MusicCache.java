/*
 * Disk LRU cache for music, kept under the "MusicCache" directory and capped at 100 MB; the value
 * 1 is passed straight to the base constructor.
 */
package com.iflytek.stream.player;

import android.content.Context;

import com.iflytek.cache.SimpleDiskLruCache;

public class MusicCache extends SimpleDiskLruCache {
    private static final String HTTP_CACHE_DIR = "MusicCache";
    private static final int HTTP_CACHE_SIZE = 1024 * 1024 * 100;
    
    public MusicCache(Context context) {
        super(context, 1, HTTP_CACHE_DIR, HTTP_CACHE_SIZE);
    }
}
