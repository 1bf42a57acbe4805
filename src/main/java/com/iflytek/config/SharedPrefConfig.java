/*
 * Wraps a single private SharedPreferences file chosen by open. Every getter and setter goes
 * through that file, so open must run before them, and running it again switches files.
 */
package com.iflytek.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.app.BaseApplication;

/**
 * SharedPreferences 读写（全局 Context，put 即 commit）。
 */
public class SharedPrefConfig {

    private SharedPreferences mPrefs;

    public void open(String name) {
        mPrefs = BaseApplication.globalContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread. Each put is its own commit, so
        // writing three keys means three disk writes.
        mPrefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }
}
