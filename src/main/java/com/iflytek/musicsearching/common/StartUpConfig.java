/*
 * Keeps one-time startup and onboarding flags in a private SharedPrefConfig store that
 * initSharedPref opens lazily before each query. Each query reads a boolean that defaults to true,
 * so it reports true until the flag has been written false; most queries write that value
 * themselves as they answer. isFristStartUpApp also compares the stored version name with the
 * installed one, so an upgrade counts as a first start, and it caches a true result for the rest
 * of the process.
 */
package com.iflytek.musicsearching.common;

import com.iflytek.config.SharedPrefConfig;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 启动过程的配置管理类
 * 
 */
public class StartUpConfig {

	private static SharedPrefConfig mSharedPrefConfig;

	// SharedPref
	private static final String APP_START_UP = "app_start_up";
	/**
	 * Version name recorded at the last first start, compared with the installed one to detect
	 * upgrades.
	 */
	private static final String APP_VERSION_NAME = "app_version_name";
	/**
	 * Nothing in this class changes it, so the version comparison always runs.
	 */
	private static boolean VESRION_SWITCH = true;
	/**
	 * Per-process cache: once a call returns true, later calls in the same process return true
	 * without reading storage.
	 */
	private static boolean isFristStartValid = false;

	// 点歌favorite页面，第一次打开标志位
	private static final String APP_DIANGE_START = "app_diange_start_up";

	// 是否第一次绑定过电话号码
	private static final String APP_FIRST_BIND_TEL_NO = "app_bind_tel_no_mark";

	// 是否是第一次绑定昵称和手机号码
	private static final String IS_FIRST_BIND_NICKNAME = "is_first_bind_nickname";

	// 是否使用带有彩页的splash启动页
	private static final String IS_FIRST_BIRTH_SPLASH = "is_first_birth_splash";

	/**
	 * 是否是特定版本首次启动(app版本首次启动，默认视为特定版本首次启动)
	 * 
	 * @return
	 */
	public static boolean isFristStartUpApp() {
		initSharedPref();
		if (!isFristStartValid) {
			// On a fresh install the default true is read, so the flag is cleared and the current
			// version is stored.
			if (mSharedPrefConfig.getBoolean(APP_START_UP, true)) {
				mSharedPrefConfig.putBoolean(APP_START_UP, false);
				String currentVerionName = PhoneUtil.getPkgVersionName();
				mSharedPrefConfig.putString(APP_VERSION_NAME, currentVerionName);
				isFristStartValid = true;
				return true;
			} else {
				if (VESRION_SWITCH) {
					String versionName = mSharedPrefConfig.getString(APP_VERSION_NAME, "");
					String currentVerionName = PhoneUtil.getPkgVersionName();
					// Example: stored A, installed B gives B stored and true; the next launch sees
					// B equal to B and returns false. A blank installed version never counts as an
					// upgrade.
					if (StringUtil.isNotBlank(currentVerionName) && !currentVerionName.equals(versionName)) {
						mSharedPrefConfig.putString(APP_VERSION_NAME, currentVerionName);
						isFristStartValid = true;
						return true;
					} else {
						isFristStartValid = false;
						return false;
					}
				} else {
					isFristStartValid = false;
					return false;
				}
			}
		} else {
			return true;
		}

	}

	public static boolean isFristStartUpDianGe() {
		initSharedPref();
		// Answer-once flag: true on the very first call, false on every call after it.
		if (mSharedPrefConfig.getBoolean(APP_DIANGE_START, true)) {
			mSharedPrefConfig.putBoolean(APP_DIANGE_START, false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回是否是第一次绑定过手机号码（返回true表示当前是第一次绑定）
	 * 
	 * @return
	 */
	public static boolean isFristBindTelNo() {
		initSharedPref();
		if (mSharedPrefConfig.getBoolean(APP_FIRST_BIND_TEL_NO, true)) {
			mSharedPrefConfig.putBoolean(APP_FIRST_BIND_TEL_NO, false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否首次填写昵称和手机号码
	 * 
	 * @return 第一次返回true，其他为false
	 */
	public static boolean isFirstBindNickName(boolean isFirstBind) {
		initSharedPref();
		if (mSharedPrefConfig.getBoolean(IS_FIRST_BIND_NICKNAME, true)) {

			// Stores the caller's value rather than false, so passing true keeps the answer true
			// on the next call too; only a call with false ends the first-bind state.
			mSharedPrefConfig.putBoolean(IS_FIRST_BIND_NICKNAME, isFirstBind);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 是否首次启动
	 * 
	 * @param isFirst
	 * @return
	 */
	public static boolean isFirstBirthSplash(boolean isFirst) {
		initSharedPref();
		if (mSharedPrefConfig.getBoolean(IS_FIRST_BIRTH_SPLASH, true)) {
			// Same rule as isFirstBindNickName: the flag clears only when false is passed.
			mSharedPrefConfig.putBoolean(IS_FIRST_BIRTH_SPLASH, isFirst);
			return true;
		} else {
			return false;
		}
	}

	private static void initSharedPref() {
		// Opened once per process and shared by every query.
		if (mSharedPrefConfig == null) {
			mSharedPrefConfig = new SharedPrefConfig();
			mSharedPrefConfig.open("com.iflytek.musicsearching.startupConfig");
		}
	}
}
