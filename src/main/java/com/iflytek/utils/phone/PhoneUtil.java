/*
 * Reads device identifiers, the package version, the process name and the screen size through the
 * application-wide context. The string getters wrap the whole lookup in a try. A missing context
 * or service ends in "" (null from getSystemService makes the next call throw), and so does a
 * refused permission; null values also become "". The screen-size getters have no such guard and
 * pass failures on to the caller.
 */
package com.iflytek.utils.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.iflytek.app.BaseApplication;

/**
 * 设备信息（全局 Context）；取不到时返回 "" 而不抛异常。
 */
public class PhoneUtil {

    public static Object getSystemService(String name) {
        Context ctx = BaseApplication.globalContext();
        // Null when the global context is not available; callers that dereference the result
        // depend on their own catch.
        return ctx == null ? null : ctx.getSystemService(name);
    }

    public static String getIMSI() {
        try {
            String s = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI() {
        try {
            String s = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMacAddress() {
        try {
            String s = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPkgVersionName() {
        try {
            Context ctx = BaseApplication.globalContext();
            // Looks up this app's own package; a NameNotFoundException is caught like any other
            // failure.
            String s = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    /** 当前进程名，取不到为 "" */
    public static String getCurrentProcessName() {
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // The first entry whose pid matches this process wins; a null list throws inside the
            // try and ends in "".
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        } catch (Exception e) {
            /* fall through */
        }
        return "";
    }

    public static int getScreenWidth() {
        return BaseApplication.globalContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.globalContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** 设备型号 */
    public static String getUserAgent() {
        return Build.MODEL;
    }
}
