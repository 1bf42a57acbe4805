/*
 * Forwards analytics calls to two collectors, MobclickAgent and FlowerCollector, sending each call
 * to both and writing a debug log line. Counting events set bHasEvent. A self-rescheduling
 * Runnable on a static Handler checks that flag every 30 seconds, flushes both collectors when it
 * is set, and then clears it. initial() configures both collectors from Logger.logFlag and starts
 * that loop, except when MainApplication.checkPushProcess() is true. A separate path sends share
 * and push-click records to the server as an UploadLogRequest carrying a LogContent payload.
 */
package com.iflytek.musicsearching.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.http.request.UploadLogRequest;
import com.iflytek.sunflower.FlowerCollector;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class EventLogUtil {
    private static Logger logger = Logger.logByTag("EventLogUtil");
    /**
     * A no-argument Handler binds to the looper of the thread that loads this class, so UploadTask
     * runs on that thread.
     */
    private static Handler UploadHandler = new Handler();
    /**
     * Interval in milliseconds between flag checks: 30000 ms is 30 seconds.
     */
    private static int delayMillis = 30000;

    /**
     * Set by both onEvent overloads and cleared by UploadTask after a flush; onEventBegin,
     * onEventEnd and onLog leave it untouched, so they alone never trigger a flush.
     */
    private static boolean bHasEvent = false;

    private static Runnable UploadTask = new Runnable() {
        @Override
        public void run() {
            // Flushes at most once per tick, however many events arrived; with no events in a
            // 30-second window nothing is sent.
            if (bHasEvent) {
                upload();
                bHasEvent = false;
            }
            // Reposts itself whether or not it uploaded, so once started the loop keeps running
            // for the life of the process.
            UploadHandler.postDelayed(UploadTask, delayMillis);
        }
    };

    public static void initial(Context context) {
        MobclickAgent.openActivityDurationTrack(false);

        // Both settings take the inverse of the log flag: with debug logging on, exception capture
        // and page mode are turned off.
        FlowerCollector.setCaptureUncaughtException(!Logger.logFlag); // 是否捕获异常
        FlowerCollector.openPageMode(!Logger.logFlag); // 页面启动模式

        MobclickAgent.setDebugMode(Logger.logFlag);
        FlowerCollector.setDebugMode(Logger.logFlag);

        // Each call to initial outside the push process posts one more UploadTask loop.
        if(!MainApplication.checkPushProcess()) {
            UploadHandler.postDelayed(UploadTask, delayMillis);
        }
    }

    private static boolean bResumed = false;

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
        FlowerCollector.onResume(context);
        bResumed = true;
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
        FlowerCollector.onPause(context);
        bResumed = false;
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
        FlowerCollector.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
        FlowerCollector.onPageEnd(pageName);
    }

    /**
     * Flushes both collectors with the application context; UploadTask calls it, and it can also
     * be called directly.
     */
    public static void upload() {
        MobclickAgent.flush(MainApplication.globalContext());
        FlowerCollector.flush(MainApplication.globalContext());
    }

    /**
     * 事件统计，计数事件
     * @param event 事件Id
     */
    public static void onEvent(String event) {
        StringBuilder sb = new StringBuilder();
        sb.append("事件日志 事件ID: ").append(event);

        FlowerCollector.onEvent(MainApplication.globalContext(), event);
        MobclickAgent.onEvent(MainApplication.globalContext(), event);

        logger.d(sb.toString());

        bHasEvent = true;
    }

    /**
     * 事件统计，计数事件
     * @param event 事件Id
     * @param params 多参数的情况，keySet:keyValue, 如（key1, name, key2, sex）
     */
    public static void onEvent(String event, String... params){
        // params must be key/value pairs. An odd count, such as ("k1", "a", "k2") with length 3,
        // logs an error and sends nothing to either collector. An empty list passes and sends an
        // empty map.
        if (params.length % 2 != 0) {
            logger.e("参数对不正确");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("事件日志 事件ID: ").append(event);


        // Number of pairs. For four params, i = 0 reads params[0] and [1], and i = 1 reads
        // params[2] and [3]. A repeated key keeps its last value in the map, but the log line
        // shows both.
        int length = params.length / 2;
        HashMap<String, String> paramsMap = new HashMap<String, String>(length);

        for (int i = 0; i < length; i++) {
            String key = params[i*2];
            String value = params[i*2 +1];
            paramsMap.put(key, value);

            sb.append("  参数列表: ").append(key).append(" = ").append(value);
        }

        FlowerCollector.onEvent(MainApplication.globalContext(), event, paramsMap);
        MobclickAgent.onEvent(MainApplication.globalContext(), event, paramsMap);
        logger.d(sb.toString());

        bHasEvent = true;
    }

    /**
     * 时长统计，统计事件持续时间。一次完整的计时统计，由一次onEventBegin调用和一次onEventEnd调用组成，通过事件ID区分。
     * @param event 事件Id
     */
    public static void onEventBegin(String event) {
        StringBuilder sb = new StringBuilder();
        sb.append("事件开始 事件ID: ").append(event);

        // A timed event is matched by event ID, so the matching onEventEnd must pass the same
        // string.
        FlowerCollector.onEventBegin(MainApplication.globalContext(), event);
        MobclickAgent.onEventBegin(MainApplication.globalContext(), event);

        logger.d(sb.toString());
    }

    /**
     * 事件统计结束
     * @param event 事件Id
     */
    public static void onEventEnd(String event) {
        StringBuilder sb = new StringBuilder();
        sb.append("事件结束 事件ID: ").append(event);

        FlowerCollector.onEventEnd(MainApplication.globalContext(), event);
        MobclickAgent.onEventEnd(MainApplication.globalContext(), event);

        logger.d(sb.toString());
    }

    /**
     * 自定义统计
     * @param event 事件Id
     * @param params 多参数的情况，keySet:keyValue, 如（key1, name, key2, sex）
     */
    public static void onLog(String event, String... params) {
        // Same pair rule as onEvent: an odd count is rejected before anything is built.
        if (params.length % 2 != 0) {
            logger.e("参数对不正确");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("自定义日志 事件ID: ").append(event);

        int length = params.length / 2;
        HashMap<String, String> paramsMap = new HashMap<String, String>(length);

        for (int i = 0; i < length; i++) {
            String key = params[i*2];
            String value = params[i*2 +1];
            paramsMap.put(key, value);

            sb.append("  参数列表: ").append(key).append(" = ").append(value);
        }

        // Added after the caller's pairs, so a caller key named "eventid" is overwritten by the
        // event ID.
        paramsMap.put("eventid", event);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("send", "true");
        // Only FlowerCollector receives custom logs. The map is converted to a JSONObject and sent
        // with the app package name and the options map holding send=true.
        FlowerCollector.onLog(MainApplication.globalContext(), new JSONObject(paramsMap), MainApplication.globalContext().getPackageName(), map);
        logger.d(sb.toString());
    }

    /**
     * Payload for postLog. Gson writes the four fields under the names field1 to field4, and any
     * field left unset stays an empty string instead of null.
     */
    public static class LogContent {
        @Expose
        @SerializedName("field1") String field1 = "";

        @Expose
        @SerializedName("field2") String field2 = "";

        @Expose
        @SerializedName("field3") String field3 = "";

        @Expose
        @SerializedName("field4") String field4 = "";
    }

    /**
     * optr names the operation, for example "share" or "pushclick", and the request is posted
     * straight away instead of waiting for the 30-second loop.
     */
    protected static void postLog(String optr, LogContent content) {
        UploadLogRequest uploadLogRequest = new UploadLogRequest(optr, content);
        uploadLogRequest.postRequest();
    }

    /**
     * Sends field1 = name and field2 = type; field3 and field4 stay empty.
     */
    public static void postShareLog(String name, String type) {
        LogContent content = new LogContent();
        content.field1 = name;
        content.field2 = type;

        postLog("share", content);
    }

    /**
     * Only field1 carries data, the message ID; the other fields stay empty.
     */
    public static void postOpenPushLog(String msgId) {
        LogContent content = new LogContent();
        content.field1 = msgId;

        postLog("pushclick", content);
    }
}
