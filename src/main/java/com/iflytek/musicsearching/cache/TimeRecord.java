/*
 * Records timestamps in a SharedPrefConfig file that initSharedPref opens lazily; each public
 * method calls it first. isOutOfTime and setTimeLabel store epoch seconds as ints under a
 * caller-chosen key. canBirthAlarm keeps its own long, stored as a string, and updates it only
 * when it allows an alarm.
 */
package com.iflytek.musicsearching.cache;

import com.iflytek.config.SharedPrefConfig;

public class TimeRecord {
	public static final String LASTUPDATEBIRTH = "LASTUPDATEBIRTH";
    public static final String LASTBIRTHALARMTIME = "LASTBIRTHALARMTIME";

    private static SharedPrefConfig mSharedPrefConfig;

    /**
	 * 两次操作之间的间隔时间是否超过指定的时间。
	 * 
	 * @param timeins
	 *            时间间隔（秒）
	 * @param key
	 *            时间名字
	 * @return 如果两次操作之间的间隔大于指定的时间（或者最后一次操作时间不存在），返回true，否则返回false。
	 */
    public static boolean isOutOfTime(long timeins, String key) {
        initSharedPref();
        // A key that was never set reads as 0, so the elapsed time equals the current epoch
        // seconds and the check passes for any realistic interval.
        int lastUpdateTime = mSharedPrefConfig.getInt(key, 0);
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        int outTime = currentTime - lastUpdateTime;
        // Example: last label 1000, now 1060, timeins 60 gives 60 >= 60, so true. A timeins of 0
        // always returns true.
        return outTime >= timeins || timeins == 0;
    }

    /**
     * 设置时间标志。
     * 
     * @param key
     *            时间名字
     */
    public static void setTimeLabel(String key) {
        initSharedPref();
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        mSharedPrefConfig.putInt(key, currentTime);
    }

    /**
     * 获取是否能够让日程提醒
     * @return 能否决定让日程提醒
     */
    public static boolean canBirthAlarm(long goalTime) {
       initSharedPref();
       // Long.parseLong throws NumberFormatException if the stored string is not numeric.
       long startAlarmTime = Long.parseLong(mSharedPrefConfig.getString(LASTBIRTHALARMTIME,"0"));
       boolean canAlarm = false;
       // The stored start advances only when an alarm is allowed. Example: stored 50000 and
       // goalTime 100000 give 50000 < 60000, so false is returned and 50000 is kept, and repeated
       // calls inside the window keep measuring from it.
       if (goalTime - startAlarmTime >= 60000) {
     	 canAlarm = true;
     	 mSharedPrefConfig.putString(LASTBIRTHALARMTIME, String.valueOf(goalTime));
       }
       return canAlarm;
    }

    /**
     * 文件初始化
     */
    private static void initSharedPref(){
    	if (mSharedPrefConfig == null) {
        	mSharedPrefConfig = new SharedPrefConfig();
            mSharedPrefConfig.open("com.iflytek.musicsearching.TimeRecord");
        }
    }
}
