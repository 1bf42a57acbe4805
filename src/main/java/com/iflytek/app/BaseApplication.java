/*
 * Keeps the running Application in a static field from onCreate onward, so code that holds no
 * Context can still reach the application context.
 */
package com.iflytek.app;

import android.app.Application;
import android.content.Context;

/**
 * 应用基类：保存实例，供全局取 Context。
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so the instance can already be reached from inside that
        // call.
        sInstance = this;
        super.onCreate();
    }

    public static BaseApplication getAppInstance() {
        return sInstance;
    }

    /** 应用级 Context；onCreate 之前为 null */
    public static Context globalContext() {
        return sInstance == null ? null : sInstance.getApplicationContext();
    }
}
