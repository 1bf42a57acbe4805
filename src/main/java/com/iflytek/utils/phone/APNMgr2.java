/*
 * Picks an APN name through a fixed order of checks: no network info, then WiFi, then the
 * network's extra info, then the SIM operator, and otherwise an empty string.
 */
package com.iflytek.utils.phone;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 读不到 preferapn 时的 APN 名称：WiFi 为 "wifi"，移动网络取 NetworkInfo 的附加信息，
 * 再不行按运营商给出常用 APN。
 */
class APNMgr2 {

    static String readApnInfo(NetWorkUtil.SimType simType, NetworkInfo info) {
        if (info == null) return "";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "wifi";
        String extra = info.getExtraInfo();
        // For example, an extra of " CMWAP " returns "cmwap"; a blank extra falls through to the
        // operator checks.
        if (extra != null && extra.trim().length() > 0) return extra.trim().toLowerCase();
        if (simType == NetWorkUtil.SimType.China_Mobile) return "cmnet";
        if (simType == NetWorkUtil.SimType.China_Unicom) return "3gnet";
        if (simType == NetWorkUtil.SimType.China_Telecom) return "ctnet";
        return "";
    }
}
