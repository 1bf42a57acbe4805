/*
 * Shows a short toast through the application-wide context, from either a string resource id or
 * plain text; the two overloads differ only in that.
 */
package com.iflytek.utils.common;

import android.widget.Toast;

import com.iflytek.app.BaseApplication;

/**
 * 短时提示。
 */
public class ToastUtil {

    public static void toast(int resId) {
        Toast.makeText(BaseApplication.globalContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(String text) {
        Toast.makeText(BaseApplication.globalContext(), text, Toast.LENGTH_SHORT).show();
    }
}
