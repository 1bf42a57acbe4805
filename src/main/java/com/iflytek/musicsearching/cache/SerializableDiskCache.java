/*
 * Persists entity collections with Java serialization, one file per cookie under a
 * "SerializableDiskCache" disk-cache directory, named by DiskCacheUtil.hashKeyForDisk of the key.
 * saveCache writes the whole collection as one object, and loadCache reads it back and appends it
 * to the caller's collection. Read and write errors are swallowed and reported as null or false.
 * The cookie must be a String, because the cast happens outside any try block.
 */
package com.iflytek.musicsearching.cache;

import com.iflytek.cache.DiskCacheUtil;
import com.iflytek.musicsearching.app.MainApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

public class SerializableDiskCache<T> implements IEntitiesCache<T> {

    @Override
    public boolean loadCache(Object cookie, Collection<T> objList) {
        boolean flag = false;
        // A missing or unreadable file gives null here, so objList is left unchanged and false is
        // returned.
        Collection<T> list = get((String)cookie);
        if (list != null) {
            // Appends rather than replaces, so entries already in objList stay ahead of the cached
            // ones.
            objList.addAll(list);
            flag = true;
        }
        return flag;
    }

    @Override
    public boolean clearCache(Object cookie) {
        // The cache file is left on disk.
        return false;
    }

    @Override
    public boolean saveCache(Object cookie, Collection<T> objList) {
        return put((String)cookie, objList);
    }

    protected boolean put(String key, Collection<T> objList) {
        boolean flag = false;
        ObjectOutputStream oos = null;
        try {
            // Opening the stream truncates any existing file. If writeObject then throws, for
            // example on a non-Serializable element, the file is left empty or partial, and a
            // later get reads null from it.
            oos = new ObjectOutputStream(new FileOutputStream(getCacheFile(key)));
            oos.writeObject(objList);
            flag = true;
        } catch (Exception e) {
        } finally {
            if (oos != null){
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }
        
        return flag;
    }
    
    private String getCacheFile(String key){
        File diskcacheDir = DiskCacheUtil.getDiskCacheDir(MainApplication.globalContext(), "SerializableDiskCache");
        if (!diskcacheDir.exists()){
            // mkdir creates only the last directory level, and its result is ignored.
            diskcacheDir.mkdir();
        }
        return diskcacheDir.getAbsolutePath()+File.separator+DiskCacheUtil.hashKeyForDisk(key);
    }
    
    @SuppressWarnings("unchecked")
    protected Collection<T> get(String key) {
        Collection<T> objList = null;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(
                    new FileInputStream(getCacheFile(key)));
            // The unchecked cast does not check element types; a mismatch shows up only when an
            // element is used.
            objList = (Collection<T>)ois.readObject();
        } catch (Exception e) {
        } finally {
            if (ois != null){
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }
        }
        
        return objList;
    }
}
