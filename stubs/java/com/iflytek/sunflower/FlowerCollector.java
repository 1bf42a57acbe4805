// Stand-in for the FlowerCollector analytics SDK: takes the app's page, event and log reports and sends nothing (no analytics service here).
package com.iflytek.sunflower;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * Every method here has an empty body, so nothing is recorded, captured or uploaded, unlike the
 * analytics SDK, which collects and sends these reports.
 */
public class FlowerCollector {
    private FlowerCollector() {
    }

    public static void setCaptureUncaughtException(boolean capture) {
    }

    public static void openPageMode(boolean pageMode) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void flush(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onLog(Context context, JSONObject log, String logType, Map<String, String> options) {
    }
}
