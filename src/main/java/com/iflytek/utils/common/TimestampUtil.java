/*
 * Formats and parses millisecond timestamps, mainly around the server's text form. String inputs
 * are parsed with getLongTime, where -1 signals failure, and results are formatted through
 * getTimeInfo(long, String), which builds a new SimpleDateFormat for each call.
 */
package com.iflytek.utils.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳与时间文字。服务器时间格式为 yyyy-MM-dd HH:mm:ss。
 */
public class TimestampUtil {

    public static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getTimeInfo(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 服务器时间格式 */
    public static String getTimeInfo(long millis) {
        return getTimeInfo(millis, SERVER_FORMAT);
    }

    /** 服务器时间显示为 "MM月dd日 HH:mm"；无法解析时原样返回 */
    public static String getTimeInfo(String serverTime) {
        long t = getLongTime(serverTime);
        return t < 0 ? serverTime : getTimeInfo(t, "MM月dd日 HH:mm");
    }

    /** 服务器时间显示为日期 yyyy-MM-dd；无法解析时原样返回 */
    public static String getDateTimeInfo(String serverTime) {
        long t = getLongTime(serverTime);
        return t < 0 ? serverTime : getTimeInfo(t, "yyyy-MM-dd");
    }

    /** 服务器时间转毫秒，无法解析为 -1 */
    public static long getLongTime(String serverTime) {
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(serverTime).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** 距今的文字：刚刚 / N分钟前 / 今天 HH:mm / pattern（空则 MM-dd HH:mm） */
    public static String getTimeState(String millis, String pattern) {
        long t;
        try {
            t = Long.parseLong(millis);
        } catch (Exception e) {
            return "";
        }
        long gap = System.currentTimeMillis() - t;
        // Only past times fall into these two checks; a future timestamp has a negative gap and
        // goes on to the same-day check.
        if (gap >= 0 && gap < 60 * 1000L) return "刚刚";
        // Minutes are truncated, so a gap of 150000 ms gives "2分钟前".
        if (gap >= 0 && gap < 60 * 60 * 1000L) return gap / 60000L + "分钟前";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(t);
        // The same calendar year and day of year in the default time zone counts as today.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "今天 " + getTimeInfo(t, "HH:mm");
        }
        return getTimeInfo(t, pattern == null || pattern.length() == 0 ? "MM-dd HH:mm" : pattern);
    }

    /** 当前时间（秒） */
    public static long getIntTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** 两个秒级时间戳之差（秒） */
    public static long gapTimestamp(long now, Long before) {
        // A null before is taken as 0, so the result equals now.
        return now - (before == null ? 0 : before);
    }

    /** days 天前此刻的毫秒时间 */
    public static long getBeforeDayMillis(int days) {
        // 24L makes the product long, so large day counts do not overflow int; for example, 2 days
        // subtracts 172800000 ms.
        return System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
    }
}
