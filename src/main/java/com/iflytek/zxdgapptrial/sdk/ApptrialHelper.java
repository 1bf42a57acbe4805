/*
 * Starts the monitoring service with an intent that carries the app id, app key, notification flag
 * and notification icon id as extras.
 */
package com.iflytek.zxdgapptrial.sdk;

import android.content.Context;
import android.content.Intent;

import com.iflytek.zxdgapptrial.MonitorService;

/**
 * 
 * 应用试用监控服务接入辅助类
 * 
 */
public class ApptrialHelper {

	public static void init(Context context, String appid, String appkey, int notifyFlag, int notifyIconId) {

		Intent intent = new Intent(context, MonitorService.class);
		// Extra keys are plain string literals, so code reading this intent must use the same
		// "Config." names.
		intent.putExtra("Config.appid", appid);
		intent.putExtra("Config.appkey", appkey);
		intent.putExtra("Config.notifyFlag", notifyFlag);
		intent.putExtra("Config.notifyIconId", notifyIconId);

		context.startService(intent);
	}

}
