/*
 * Wraps the library cache's Editor and Snapshot so callers only see this package's types. Both
 * constructors are package-private, so only code in this package, such as SimpleDiskLruCache,
 * builds them from live library objects.
 */
package com.iflytek.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * com.jakewharton.disklrucache.DiskLruCache 的条目外壳，缓存由 SimpleDiskLruCache 打开。
 */
public final class DiskLruCache {

    /**
     * The class only groups the two nested wrappers and is never instantiated.
     */
    private DiskLruCache() {
    }

    public static final class Editor {
        private final com.jakewharton.disklrucache.DiskLruCache.Editor mEditor;

        Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor) {
            mEditor = editor;
        }

        /**
         * The index picks the entry's value. SimpleDiskLruCache opens the cache with one value per
         * entry, so 0 is the only index it uses.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return mEditor.newOutputStream(index);
        }

        public void commit() throws IOException {
            mEditor.commit();
        }

        public void abort() throws IOException {
            mEditor.abort();
        }
    }

    public static final class Snapshot {
        private final com.jakewharton.disklrucache.DiskLruCache.Snapshot mSnapshot;

        Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot) {
            mSnapshot = snapshot;
        }

        /** 条目文件的 FileInputStream */
        public InputStream getInputStream(int index) {
            return mSnapshot.getInputStream(index);
        }
    }
}
