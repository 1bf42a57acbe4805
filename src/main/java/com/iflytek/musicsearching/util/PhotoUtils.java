/*
 * Builds the names, absolute paths and crop-intent extras for a photo that is taken or picked and
 * then cropped. A name from generateTempPhotoFileName is passed to both path methods, and a Uri
 * for the crop path goes to addGalleryIntentExtras.
 */
package com.iflytek.musicsearching.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** File names, paths and crop-intent extras for taking or picking a photo and cropping it. */
public class PhotoUtils {

    private static final String CROPPED_SUFFIX = "-cropped";

    /** A new name such as "IMG_20240305_143010.jpg". */
    public static String generateTempPhotoFileName() {
        // Quoting IMG keeps it literal, and Locale.US keeps the digits ASCII. Names have
        // one-second resolution, so two calls within the same second return the same name.
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US);
        return format.format(new Date()) + ".jpg";
    }

    /** Where the camera writes the photo: DCIM/Camera on external storage. */
    public static String pathForNewCameraPhoto(String fileName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    /** Where the crop writes its result: the app's (external, else internal) cache folder. */
    public static String pathForCroppedPhoto(Context context, String fileName) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        String name = fileName;
        int dot = name.lastIndexOf('.');
        // Replaces the extension, so "IMG_20240305_143010.jpg" becomes
        // "IMG_20240305_143010-cropped.jpg". A name with no dot, or whose last dot is its first
        // character, keeps its whole text before the suffix.
        name = (dot > 0 ? name.substring(0, dot) : name) + CROPPED_SUFFIX + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    /** Asks the crop activity for a square of size × size pixels written as JPEG to croppedPhotoUri. */
    public static void addGalleryIntentExtras(Intent intent, Uri croppedPhotoUri, int size) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // With return-data false, the crop writes its result to EXTRA_OUTPUT instead of returning
        // a bitmap in the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedPhotoUri);
    }
}
