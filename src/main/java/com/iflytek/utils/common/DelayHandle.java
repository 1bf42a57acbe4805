/*
 * Posts runnables to one shared main-thread Handler, so the work runs on the UI thread and remove
 * can cancel it by the same Runnable instance.
 */
package com.iflytek.utils.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程延时执行。
 */
public class DelayHandle {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void delay(long delayMillis, Runnable r) {
        sHandler.postDelayed(r, delayMillis);
    }

    public static void remove(Runnable r) {
        sHandler.removeCallbacks(r);
    }
}
