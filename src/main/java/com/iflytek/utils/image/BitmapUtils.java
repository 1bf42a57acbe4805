/*
 * Writes bitmaps to files and to byte arrays, and decodes image files at reduced size. Decoding
 * reads only the bounds first, then decodes once at the chosen power-of-two sample size. Encoding
 * can compress again at falling quality until the output fits a byte limit.
 */
package com.iflytek.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图读写。
 */
public class BitmapUtils {

    /** 按格式与质量写入 path（自动建目录），成功返回 true */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String path) {
        if (bitmap == null || path == null || path.length() == 0) return false;
        FileOutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // A failed mkdirs is not checked here; it shows up as an exception from the stream and
            // so as a false result.
            if (parent != null && !parent.exists()) parent.mkdirs();
            out = new FileOutputStream(file);
            // The result is what compress itself reports; a flush failure goes to the catch and
            // gives false, while a close failure is ignored.
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                /* ignore */
            }
        }
    }

    /** 按不小于 reqWidth x reqHeight 的最大 2 的幂缩小采样解码 */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // Doubles while one more halving still keeps both sides at or above the target. For
        // example, 4000x3000 with a 1000x700 target stops at 4 (1000x750), because 8 would give a
        // width of 500.
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** JPEG 编码 */
    public static byte[] bmpToByteArray(Bitmap bitmap, int quality) {
        return bmpToByteArray(bitmap, Bitmap.CompressFormat.JPEG, quality, false, 0);
    }

    /** 编码；maxBytes > 0 时逐步降低质量直到不超过 maxBytes；bitmap 为 null 时返回 null */
    public static byte[] bmpToByteArray(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
                                        boolean recycle, long maxBytes) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        // Quality drops by 10 each round while the output is still too large; starting at 80 the
        // lowest tried is 10, and starting at 85 it is 5. A format that ignores quality gives the
        // same size every round.
        while (maxBytes > 0 && out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(format, quality, out);
        }
        // With recycle set, the caller can no longer use the bitmap once this returns.
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }
}
