/*
 * Solar and Lunar are plain value holders with 1-based months and days. SolarToLunar sets a UTC
 * Gregorian calendar to midnight of the date and reads the same instant through a UTC
 * ChineseCalendar. The lunar direction builds a ChineseCalendar with lunarCalendar and reads its
 * instant back as a Gregorian date. Using UTC on both sides keeps the instant on the same calendar
 * day. monthsOfLunarYear and daysInLunarMonth supply the month lengths that LunarSolarUtil needs.
 */
package com.iflytek.musicsearching.util.LunarSolar;

import android.icu.util.Calendar;
import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.TimeZone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts between solar (Gregorian) and Chinese lunar dates with the platform's ICU
 * ChineseCalendar. A lunar year is named by the solar year in which it begins.
 */
public class LunarSolarConverter {

    /** Extended year of ICU's Chinese calendar minus this gives the solar year the lunar year begins in. */
    private static final int EXTENDED_YEAR_OFFSET = 2637;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static class Lunar implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * True for a leap month, which has the same number as the ordinary month before it.
         */
        public boolean isleap;
        public int lunarDay;
        public int lunarMonth;
        public int lunarYear;

        public Lunar() {
        }

        public Lunar(int lunarYear, int lunarMonth, int lunarDay, boolean isleap) {
            this.lunarYear = lunarYear;
            this.lunarMonth = lunarMonth;
            this.lunarDay = lunarDay;
            this.isleap = isleap;
        }

        @Override
        public String toString() {
            // Numbers are not padded, and a leap month gets 闰 before its number, as in 1990-闰5-1.
            return lunarYear + "-" + (isleap ? "闰" : "") + lunarMonth + "-" + lunarDay;
        }
    }

    public static class Solar implements Serializable {
        private static final long serialVersionUID = 1L;
        public int solarDay;
        public int solarMonth;
        public int solarYear;

        public Solar() {
        }

        public Solar(int solarYear, int solarMonth, int solarDay) {
            this.solarYear = solarYear;
            this.solarMonth = solarMonth;
            this.solarDay = solarDay;
        }

        @Override
        public String toString() {
            return solarYear + "-" + solarMonth + "-" + solarDay;
        }
    }

    public static Lunar SolarToLunar(Solar solar) {
        GregorianCalendar gc = new GregorianCalendar(UTC);
        // clear() zeroes the time fields, so the instant is midnight UTC of that day.
        gc.clear();
        // Solar months are 1-based, while Calendar months are 0-based.
        gc.set(solar.solarYear, solar.solarMonth - 1, solar.solarDay);
        ChineseCalendar cc = new ChineseCalendar(UTC);
        cc.setTimeInMillis(gc.getTimeInMillis());
        // A solar date from January 1 to 20 always gives lunarYear = solarYear - 1, because the
        // new lunar year has not yet begun.
        return toLunar(cc);
    }

    /** Days past the end of the month, or a leap flag the year lacks, roll on as ICU does. */
    public static Solar LunarToSolar(Lunar lunar) {
        ChineseCalendar cc = lunarCalendar(lunar.lunarYear, lunar.lunarMonth, lunar.isleap);
        cc.set(Calendar.DAY_OF_MONTH, lunar.lunarDay);
        GregorianCalendar gc = new GregorianCalendar(UTC);
        gc.setTimeInMillis(cc.getTimeInMillis());
        return new Solar(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH));
    }

    /** 29 or 30. */
    static int daysInLunarMonth(int lunarYear, int lunarMonth, boolean isleap) {
        // Measured on a calendar placed on day 1 of that month.
        return lunarCalendar(lunarYear, lunarMonth, isleap).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The months of a lunar year in order, each as {month 1..12, 1 if leap else 0, days 29/30};
     * 12 or 13 entries.
     */
    static List<int[]> monthsOfLunarYear(int lunarYear) {
        List<int[]> months = new ArrayList<>();
        // Starts on day 1 of the first ordinary month and moves one month at a time. ICU's
        // add(MONTH) treats a leap month as a step of its own, so it appears right after the
        // ordinary month of the same number. The loop stops at the first month of the next lunar
        // year.
        ChineseCalendar cc = lunarCalendar(lunarYear, 1, false);
        Lunar l = toLunar(cc);
        while (l.lunarYear == lunarYear) {
            months.add(new int[]{l.lunarMonth, l.isleap ? 1 : 0, cc.getActualMaximum(Calendar.DAY_OF_MONTH)});
            cc.add(Calendar.MONTH, 1);
            l = toLunar(cc);
        }
        return months;
    }

    /** A calendar on day 1 of the given lunar month. */
    private static ChineseCalendar lunarCalendar(int lunarYear, int lunarMonth, boolean isleap) {
        ChineseCalendar cc = new ChineseCalendar(UTC);
        cc.clear();
        // Lunar year 1990, for example, is extended year 4627.
        cc.set(Calendar.EXTENDED_YEAR, lunarYear + EXTENDED_YEAR_OFFSET);
        cc.set(Calendar.MONTH, lunarMonth - 1);
        cc.set(Calendar.IS_LEAP_MONTH, isleap ? 1 : 0);
        cc.set(Calendar.DAY_OF_MONTH, 1);
        // 求值一次，使之后的 add/set 从这一天起算
        cc.getTimeInMillis();
        return cc;
    }

    private static Lunar toLunar(ChineseCalendar cc) {
        // Turns the fields back into the 1-based form; IS_LEAP_MONTH is 1 for a leap month.
        return new Lunar(cc.get(Calendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET, cc.get(Calendar.MONTH) + 1,
                cc.get(Calendar.DAY_OF_MONTH), cc.get(Calendar.IS_LEAP_MONTH) == 1);
    }
}
