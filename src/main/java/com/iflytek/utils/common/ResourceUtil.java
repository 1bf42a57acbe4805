/*
 * Reads strings, resources, manifest meta-data and asset images through the application-wide
 * Context from BaseApplication.globalContext, so callers need no Context of their own. The lookups
 * that can fail turn every exception into "" or null.
 */
package com.iflytek.utils.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.iflytek.app.BaseApplication;

import java.io.InputStream;

/**
 * 通过全局 Context 取资源。
 */
public class ResourceUtil {

    public static Resources getResources() {
        return BaseApplication.globalContext().getResources();
    }

    public static String getString(int resId) {
        return BaseApplication.globalContext().getString(resId);
    }

    /** AndroidManifest 中 application 的 meta-data，没有时为 "" */
    public static String getMetaValue(String key) {
        try {
            ApplicationInfo info = BaseApplication.globalContext().getPackageManager().getApplicationInfo(
                    BaseApplication.globalContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // Meta-data values may be numbers or booleans, so String.valueOf renders any type as
            // text; an integer 5 becomes "5".
            if (meta != null && meta.get(key) != null) return String.valueOf(meta.get(key));
        } catch (Exception e) {
            /* fall through */
        }
        return "";
    }

    /** assets 下的图片，读取失败为 null */
    public static Bitmap getAssertBitmap(String path) {
        InputStream in = null;
        try {
            in = BaseApplication.globalContext().getAssets().open(path);
            // decodeStream also returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                /* ignore */
            }
        }
    }
}
