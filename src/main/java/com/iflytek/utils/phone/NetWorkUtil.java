package com.iflytek.utils.phone;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.iflytek.app.BaseApplication;
import com.iflytek.utils.string.StringUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/***
 * 下面附上一些Android设备的截然不同的结果： <br>
 * <li>Android Contents Provider: <br>
 * 1. A Contents provider component supplies the data from one application to others on request. <br>
 * 2. A Contents provider is implemented as a subclass of ContentsProvider base class <br>
 * 3. A Content provider implementation needs to implement the Content Provider APIs like insert(), delete(), query()
 * and update() <br>
 * 4. Users will call these APIs indirectly through one of the ContentResolver class’s methods. Content Provider
 * implementations can be pretty complex. Much of the complexity comes from making cross-process communication efficient
 * and safe. <br>
 * 5. If you want to create a new Content provider, you need to implement a sub class of ContentProvider and the
 * component as <provider> in the AndroidManifest.xml file for the application <br>
 * 过滤串(filerString)如下： <br>
 * 1. [apn, type, current] <br>
 * 2. [_id, name, apn, mcc, mnc, type, current] <br>
 * 3. [name,apn,type,current] <br>
 * 4. [name,apn,type,current]
 *
 */

public class NetWorkUtil {

    /**
     * Both managers are looked up once, when the class loads, and may be null; every method checks
     * for null before use.
     */
    private final static TelephonyManager telManager = (TelephonyManager) PhoneUtil
            .getSystemService(Context.TELEPHONY_SERVICE);

    private final static ConnectivityManager connectManager = (ConnectivityManager) PhoneUtil
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    public static enum NetWorkType {
        /** 无网络. */
        None,
        /** WIFI网络. */
        Wifi,
        /** 2G移动网. */
        Mobile2G,
        /** 3G移动网. */
        Mobile3G,
        /** 4G移动网. */
        Mobile4G,
        /** 其他网络. 如果未按移动网络分类，返回此类型。 */
        Other
    }

    public static enum SimType {
        China_Mobile, China_Unicom, China_Telecom, Unknown
    }

    /**
     * <p/>
     * 判断网络可用性.
     *
     * @return 网络可用返回true, 否则返回false.
     */
    public static boolean isNetWorkAvailable() {
        boolean result = false;
        if (connectManager != null) {
            // Only the active network is checked, so a second, inactive interface does not count.
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) result = true;
        }
        return result;
    }

    /**
     * <p/>
     * 判断网络连接性.
     *
     * @return 网络已连接返回true, 否则返回false.
     */
    public static boolean isNetWorkConnect() {
        boolean result = false;
        if (connectManager != null) {
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) result = true;
        }
        return result;
    }

    /**
     * 判断当前网络是否是基于SIM卡的移动网络.
     *
     * @return 当前网络是移动网络返回true,否则返回false.
     */
    public static boolean isMobileNetActive() {
        boolean result = false;
        if (connectManager != null) {
            NetworkInfo info = connectManager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) result = true;
        }
        return result;
    }

    /**
     * <p/>
     * 获取网络类型.
     *
     * @return 对网络进行分类
     */
    public static NetWorkType getNetWorkType() {
        NetWorkType result = NetWorkType.None;
        if (connectManager == null) return result;
        NetworkInfo info = connectManager.getActiveNetworkInfo();
        // No active network is reported as None, the same as a missing ConnectivityManager.
        if (info == null) return NetWorkType.None;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            result = NetWorkType.Wifi;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            result = getMobileNetWorkType(info.getSubtype());
        } else {
            result = NetWorkType.Other;
        }
        return result;
    }

    /**
     * 获取APN信息
     * <p/>
     * APN信息不可用时返回"unknown"
     *
     * @return APN名称
     */
    public static String getAPN() {

        String apn = "";
        final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
        // The projection is one string holding the comma-joined column names, not four separate
        // entries.
        final String filerString[] = { "_id,apn,type,current" };
        try {
            ContentResolver cr = BaseApplication.globalContext().getContentResolver();
            Cursor cursor = cr.query(PREFERRED_APN_URI, filerString, null, null, null);
            if (cursor != null) {
                // Only the first row is read; a cursor with no rows leaves apn empty, so "unknown"
                // is returned.
                if (cursor.moveToNext()) {
                    apn = cursor.getString(cursor.getColumnIndex("apn"));
                }
                cursor.close();
            }

        } catch (Exception e) {
            if (connectManager != null) apn = APNMgr2.readApnInfo(getSimType(),
                    connectManager.getActiveNetworkInfo());
        }
        // A blank result from either source becomes "unknown".
        return StringUtil.defaultIfBlank(apn, "unknown");
    }

    public static String getIpv4() {
        String ipv4 = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumAddr = networkInterface.getInetAddresses(); enumAddr
                        .hasMoreElements(); ) {
                    InetAddress inetAddress = enumAddr.nextElement();
                    // Loopback and IPv6 addresses are skipped. The loop keeps the last match, so
                    // with several interfaces up the choice depends on enumeration order.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        ipv4 = inetAddress.getHostAddress();
                        //实际上WIFI，移动网络同时存在时，没有依据判断首选哪一个
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returns an empty string when no address matches or enumeration fails.
        return StringUtil.defaultString(ipv4);
    }

    /**
     * Depend on SIM operator.It does't check if it is in roaming
     */
    public static SimType getSimType() {
        SimType result = SimType.Unknown;
        if (telManager == null) return result;
        String operator = telManager.getSimOperator();
        // The SIM operator is the MCC (three digits) followed by the MNC, so at least five
        // characters are needed. For example, "46001" gives an MNC of "01".
        if (StringUtil.isBlank(operator) || operator.length() < 5) return result;
        // Only the MNC is compared; the MCC is not checked, so a foreign SIM with a matching MNC
        // is still classified.
        String mnc = operator.substring(3, 5);
        if (mnc.equals("00") || mnc.equals("02")) return SimType.China_Mobile;
        if (mnc.equals("01")) return SimType.China_Unicom;
        if (mnc.equals("03") || mnc.equals("05")) return SimType.China_Telecom;
        return result;
    }

    /**
     * 获取移动网络类型.
     *
     * @param networkType NetworkInfo.getSubtype()
     * @return 当网络类型不能在NetWorkType中找到时，返回NetWorkType.Other
     * @see android.telephony.TelephonyManager#getNetworkType()
     */
    private static NetWorkType getMobileNetWorkType(int networkType) {
        NetWorkType result = NetWorkType.Other;
        // Subtypes without a case here, including ones added in later platform versions, fall
        // through to Other.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                result = NetWorkType.Other;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                result = NetWorkType.Mobile2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                result = NetWorkType.Mobile2G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                result = NetWorkType.Mobile2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                result = NetWorkType.Mobile3G;
                break;
            // IDEN, 1xRTT and EVDO map to Mobile3G here, while CDMA maps to Mobile2G. A change to
            // these groupings changes what callers branch on.
            case TelephonyManager.NETWORK_TYPE_IDEN:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                result = NetWorkType.Mobile3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                result = NetWorkType.Mobile4G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                result = NetWorkType.Mobile4G;
                break;
            // HSPAP and EHRPD are grouped with LTE as Mobile4G.
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                result = NetWorkType.Mobile4G;
                break;
        }
        return result;
    }

}
