/*
 * Reads and writes fee settings in one shared-preferences store through static methods that lazily
 * create a single FeeStatus instance on first use. It also defines string codes for free versus
 * charged status and for the billing range.
 */
package com.iflytek.musicsearching.componet.model;

import com.iflytek.config.SharedPrefConfig;
import com.iflytek.utils.string.StringUtil;

/**
 * 计费状态
 */
public class FeeStatus {
	/**
	 * 免费
	 */
	public static final String Status_Free = "0";
	/**
	 * 收费
	 */
	public static final String Status_Fee = "1";
	/**
	 * 网络资源收费
	 */
	public static final String Billing_Range_Resource = "1";
	/**
	 * 全部资源计费
	 */
	public static final String Billing_Range_All = "2";
	private SharedPrefConfig mSharedPrefConfig;
	private static FeeStatus mFeeStatus = null;
	
	private static void init() {
		if (mFeeStatus == null) {
			mFeeStatus = new FeeStatus();
		}
	}
	
	public FeeStatus() {
		mSharedPrefConfig = new SharedPrefConfig();
		mSharedPrefConfig.open("com.iflytek.musicsearching.feeConfig");
	}
	
	public static String getConfig(String key) {
		init();
		return mFeeStatus.getConfigValue(key);
	}
	
	public static void saveConfig(String key, String value) {
		init();
		mFeeStatus.saveConfigValue(key, value);
	}
	
	protected String getConfigValue(String key) {
		// A missing key and a stored blank value both read as "0", so callers get "0" rather than
		// an empty string.
		String res = mSharedPrefConfig.getString(key, "0");
		if (!StringUtil.isNotBlank(res)) {
			 res = "0";
		}
		return res;
	}
	
	protected void saveConfigValue(String key, String value) {
		mSharedPrefConfig.putString(key, value);
	}
}
