/*
 * Loads one raw resource as UTF-8 properties when constructed, then answers every lookup from
 * memory.
 */
package com.iflytek.config;

import android.util.Log;

import com.iflytek.app.BaseApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取 res/raw 下的 properties 文件（UTF-8）。
 */
public class ProtertiesConfig {

    private final Properties mProperties = new Properties();

    public ProtertiesConfig(int rawResId) {
        InputStream in = null;
        try {
            in = BaseApplication.globalContext().getResources().openRawResource(rawResId);
            // Reading through a UTF-8 Reader keeps non-ASCII values intact; Properties.load on a
            // raw InputStream would decode them as ISO-8859-1.
            mProperties.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            // Any failure, including having no global Context yet, is only logged. The properties
            // then stay empty, so every getString returns its default.
            Log.e("ProtertiesConfig", "load failed", e);
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                /* ignore */
            }
        }
    }

    public String getString(String key, String def) {
        return mProperties.getProperty(key, def);
    }
}
