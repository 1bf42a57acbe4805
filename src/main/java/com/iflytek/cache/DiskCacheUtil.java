/*
 * Chooses where disk caches live and turns any key into a string usable as a file name.
 * getDiskCacheDir nests a named subdirectory under whichever cache root is available.
 */
package com.iflytek.cache;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;

/**
 * 磁盘缓存目录与缓存键。
 */
public class DiskCacheUtil {

    /** key 的 MD5（32 位小写十六进制），用作缓存键和文件名 */
    public static String hashKeyForDisk(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff stops negative bytes from sign-extending. Byte -1 therefore
                // prints as "ff", and every byte gives exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, this falls back to the decimal hashCode, which can
            // be negative and is not 32 characters long.
            return String.valueOf(key.hashCode());
        }
    }

    /** 外部存储可用时用外部缓存目录，否则用内部缓存目录 */
    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(getExternalCacheDir(context), uniqueName);
    }
}
