/*
 * Reads device and package facts for the rest of the SDK: the default APN name, the subscriber and
 * device identifiers through one cached TelephonyManager, and the app's version name, which Config
 * uses as the prefix of its broadcast action names.
 */
package com.iflytek.zxdgapptrial;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 跟系统相关的工具类
 *
 */
class ApnUtil {

    public static final int Wifi = 0;
    public static final int Phone_2G = 1;
    public static final int Phone_3G = 2;
    /**
     * Indexed by the constants above, so NETWORK_TYPE_STR[Phone_2G] is "2G".
     */
    private static final String[] NETWORK_TYPE_STR = new String[]{"wifi", "2G", "3G"};

    /**
     * 默认APN名称
     * @param context
     * @return
     */
    public static final String getApn(Context context) {
        // Stays "unknown" when APNMgr reports no default APN, or one whose name is empty.
        String apnname = "unknown";
        APNMgr apnmgr = APNMgr.getInstance(context);
        APNMgr.ApnInfo ai = apnmgr.getDefaultAPN();
        if (ai != null && !StringUtil.isEmpty(ai.getApn()))
            apnname = ai.getApn();
        return  apnname;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getSystemService(final Context context, String name) {
        // The cast is unchecked: T is taken from the caller's assignment, so a wrong target type
        // fails there with a ClassCastException.
        return (T) context.getSystemService(name);
    }


    /**
     * Filled on the first identifier request and kept for the process, so later calls reuse the
     * service obtained from the first context.
     */
    private static TelephonyManager mTelMgr;

    public static String getIMSI(final Context context) {
        if (mTelMgr == null) {
            mTelMgr = getSystemService(context, Context.TELEPHONY_SERVICE);
        }
        return StringUtil.defaultString(mTelMgr.getSubscriberId());
    }

    public static String getIMEI(final Context context) {
        if (mTelMgr == null) {
            mTelMgr = getSystemService(context, Context.TELEPHONY_SERVICE);
        }
        return StringUtil.defaultString(mTelMgr.getDeviceId());
    }

    /**
     * 获取应用程序版本
     * @param context
     * @return
     */
    public static String getPkgVersionName(final Context context)
    {
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            PackageInfo pinfo;
            try {
                pinfo = manager.getPackageInfo(context.getPackageName(), 0);
                if (pinfo != null)
                    return StringUtil.defaultString(pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the package lookup throws, so Config's action names then consist of
        // their fixed suffix alone.
        return "";
    }

}
