/*
 * copyFile streams one file into another 8 KB at a time, creates any missing folders of the
 * target, and closes both streams in finally. Every IO error gives false.
 */
package com.iflytek.musicsearching.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /** Copies a file, creating the target's folder; returns false when anything fails. */
    public static boolean copyFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File target = new File(to);
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                // The folders are made before the source is opened, so a missing source returns
                // false but may leave the new, empty folders in place.
                parent.mkdirs();
            }
            in = new FileInputStream(from);
            // An existing target is truncated and overwritten.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
