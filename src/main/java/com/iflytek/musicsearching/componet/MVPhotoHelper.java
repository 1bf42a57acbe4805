/*
 * Builds the camera and gallery Intents used to pick a photo for an MV, and turns a gallery result
 * into a file path. getCameraIntent stores the file the camera is told to write in the static
 * tempCapturePath, and the caller reads that field after the camera returns. save and restore
 * carry the path through the caller's saved instance state, so it survives the Activity being
 * recreated in the meantime.
 */
package com.iflytek.musicsearching.componet;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.iflytek.musicsearching.common.FilePath;

import java.io.File;

/**
 * 制作MV时取照片：拍照与相册的 Intent，以及拍照临时文件路径（跨 Activity 重建保存/恢复）。
 */
public class MVPhotoHelper {

	private static final String KEY_TEMP_CAPTURE_PATH = "MVPhotoHelper.tempCapturePath";

	/** 最近一次拍照时交给相机写入的文件路径 */
	public static String tempCapturePath;

	public static void save(Bundle outState) {
		if (outState != null && tempCapturePath != null) {
			outState.putString(KEY_TEMP_CAPTURE_PATH, tempCapturePath);
		}
	}

	public static void restore(Bundle savedInstanceState) {
		// Only a Bundle that holds the key replaces the path; otherwise the value already in
		// memory is kept.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_TEMP_CAPTURE_PATH)) {
			tempCapturePath = savedInstanceState.getString(KEY_TEMP_CAPTURE_PATH);
		}
	}

	/** 拍照：相机把原图写到新的临时文件 tempCapturePath */
	public static Intent getCameraIntent() {
		tempCapturePath = FilePath.generateFileNameVirDate();
		File file = new File(tempCapturePath);
		// The folder is created first so that the path given to the camera exists up to the file
		// itself.
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/** 从相册选一张图片 */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}

	/** 相册返回的 Uri 对应的文件绝对路径；解析不出时返回 "" */
	public static String getAlbumFilePathFromUri(Uri uri, Context context) {
		// A file URI already carries the path. Any other URI is looked up in the MediaStore DATA
		// column, and the first row is used.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path == null ? "" : path;
	}
}
