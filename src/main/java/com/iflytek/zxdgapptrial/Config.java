/*
 * Holds the SDK's process-wide settings in static fields, which MonitorService fills from its
 * start intent, and derives from them the request token and the broadcast action names.
 */
package com.iflytek.zxdgapptrial;

import android.content.Context;

public class Config {

    static {
        // Logging starts off when the class loads; only DebugMode turns it on.
        Logger.logFlag = false;
    }

    /**
     * 调试模式
     * @param bTest
     */
    public static void DebugMode(boolean bTest) {
        Logger.logFlag = true;
        if (bTest) {
            // Switches every later request to the test server, because callers read BaseUrl() each
            // time they build a URL.
            BaseUrl = TestUrl;
        }
    }

    /**
     * APPID
     */
    public static String appid = "";

    /**
     * APPKEY
     */
    public static String appkey = "";

    public static String phone = "";

    /**
     * 生成Token
     *
     *  参数依次拼接后追加appkey , 参数个数不固定
     *
     * @param params 参与计算的数据 ,
     * @return
     */
    public static String getTokenWithKey(String... params) {
        // Parameters are joined with no separator, then appkey is appended: ("a", "b") with appkey
        // "k" hashes "abk"; the result is "" if hashing throws.
        StringBuilder strBuilder = new StringBuilder();
        for (String str: params) {
            strBuilder.append(str);
        }
        strBuilder.append(appkey);
        String uri = strBuilder.toString();
        String token = "";
        try { token = Md5Helper.Md516(uri); } catch (Exception e) { e.printStackTrace(); }
        return token;
    }


    protected static String BaseUrl = "https://203.0.113.10/diange-apptrial/apptrial";

    public static String BaseUrl() {
        return BaseUrl;
    }

    public static void setBaseUrl(String url) {
        BaseUrl = url;
    }

    protected static String TestUrl = "https://192.168.57.190:8080/diange-apptrial/apptrial";

    /**
     * 通知UI侧如有订阅提示文字更新
     * @param context
     * @return
     */
    public static String UpdateAction(Context context) {
        // With version name 1.2 this yields "1.2MonitorService.UPDATE_ACTION", tying the action to
        // the installed app's version.
        return ApnUtil.getPkgVersionName(context) + "MonitorService.UPDATE_ACTION";
    }

    /**
     * 通知service取消下载
     * @param context
     * @return
     */
    public static String CancelAction(Context context) {
        return ApnUtil.getPkgVersionName(context) + "MonitorService.CANCEL_ACTION";
    }

    /**
     * 是否配置返回通知到通知管理器中 默认不启用 0 或者 组合使用
     * Notification.DEFAULT_SOUND 1; Notification.DEFAULT_ALL= 0xffffffff; DEFAULT_LIGHTS = 4;
     * DEFAULT_VIBRATE= 2;
     */
    public static int notifyFlag = 0;


    public static int notifyIconID = 0;

}
