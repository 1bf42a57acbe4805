package com.iflytek.musicsearching.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.iflytek.musicsearching.util.EventLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类: 记录存活的页面, 统计页面时长, 提供退出应用.
 */
public class BaseActivity extends FragmentActivity {

	/** 应用有页面存活时为 true (推送、生日提醒据此决定如何打开页面) */
	public static boolean isAppRunning = false;

	/**
	 * Every activity that has been created and not yet destroyed, in creation order. It is static,
	 * so all subclasses share it.
	 */
	private static final List<Activity> liveActivities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		liveActivities.add(this);
		isAppRunning = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLogUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventLogUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		liveActivities.remove(this);
		// Recomputed rather than set to false, so destroying one page while others remain keeps
		// isAppRunning true.
		isAppRunning = !liveActivities.isEmpty();
	}

	/**
	 * 退出应用: 关闭所有存活的页面.
	 */
	protected void exitApp() {
		// Iterates over a copy so that onDestroy removing pages from the live list cannot disturb
		// the loop. finish only asks each page to close.
		for (Activity activity : new ArrayList<Activity>(liveActivities)) {
			activity.finish();
		}
	}
}
