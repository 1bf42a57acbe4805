/*
 * Removes a file or, recursively, a whole directory.
 */
package com.iflytek.utils.common;

import java.io.File;

/**
 * 文件操作。
 */
public class FileUtil {

    /** 删除文件或整个目录 */
    public static void Delete(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are deleted first because File.delete cannot remove a non-empty
                // directory.
                Delete(child);
            }
        }
        file.delete();
    }
}
