/*
 * Converts between date strings and Date objects, building a new SimpleDateFormat for each call.
 * The yyyyMMdd helpers parse first and pass the Date on, and the birthday helper hands its result
 * to TimestampUtil for the server format.
 */
package com.iflytek.utils.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串转换。
 */
public class DateUtil {

    /** 解析失败返回 null */
    public static Date fmtStrToDate(String str, String pattern) {
        try {
            // Any exception, including a null str or an invalid pattern, yields null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static String fmtDateToStr(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** yyyyMMdd 转为 outPattern；无法解析时原样返回 */
    public static String formatStrToStr(String yyyyMMdd, String outPattern) {
        Date date = fmtStrToDate(yyyyMMdd, "yyyyMMdd");
        return date == null ? yyyyMMdd : fmtDateToStr(date, outPattern);
    }

    /** 生日 yyyyMMdd 当天 hour 点整，作为预约发送时间（yyyy-MM-dd HH:mm:ss） */
    public static String convertBirthTimeToYuyueTime(String yyyyMMdd, int hour) {
        Date date = fmtStrToDate(yyyyMMdd, "yyyyMMdd");
        if (date == null) return "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Minutes and seconds stay zero from the parsed date, so hour 9 gives a time part of
        // 09:00:00.
        c.set(Calendar.HOUR_OF_DAY, hour);
        return TimestampUtil.getTimeInfo(c.getTimeInMillis());
    }
}
