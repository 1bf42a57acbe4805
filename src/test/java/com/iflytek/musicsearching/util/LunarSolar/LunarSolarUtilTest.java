/*
 * Checks lunar/solar conversion, the per-year month tables and the next-birthday rules against
 * hand-known dates. birthOn runs LunarSolarUtil.calcBirthInfo for a fixed today, so most results
 * do not depend on the real clock. The last test covers the constructor's own calculation for the
 * real date, serialization, and a blank birth date.
 */
package com.iflytek.musicsearching.util.LunarSolar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Lunar conversion and the next-birthday rules, checked against dates known by hand. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarSolarUtilTest {

    /**
     * Months here are 1-based, but GregorianCalendar counts them from 0, so day(2024, 12, 31) is
     * 31 December 2024.
     */
    private static Calendar day(int y, int m, int d) {
        return new GregorianCalendar(y, m - 1, d);
    }

    /**
     * Recalculates the wrapper for the given today, replacing whatever the constructor worked out
     * for the real date.
     */
    private static BirthWapperEntity birthOn(String solarBirth, boolean lunar, Calendar today) {
        BirthWapperEntity e = new BirthWapperEntity(solarBirth, lunar);
        LunarSolarUtil.calcBirthInfo(e, today);
        return e;
    }

    @Test
    public void solarAndLunarDatesConvertBothWays() {
        // 2024 年春节是 2 月 10 日，前一天除夕是腊月三十
        LunarSolarConverter.Lunar springFestival = LunarSolarUtil.SolarToLunar(LunarSolarUtil.stringToSolar("20240210", "yyyyMMdd"));
        assertEquals("20240101", LunarSolarUtil.lunarToString(springFestival, ""));
        LunarSolarConverter.Lunar eve = LunarSolarUtil.SolarToLunar(LunarSolarUtil.stringToSolar("20240209", "yyyyMMdd"));
        assertEquals("20231230", LunarSolarUtil.lunarToString(eve, ""));
        // dateLunarFormat turns the lunar digits into a dashed date.
        assertEquals("2023-12-30", LunarSolarUtil.dateLunarFormat(LunarSolarUtil.lunarToString(eve, ""), "yyyyMMdd"));
        // 2023 年闰二月初一是 3 月 22 日
        LunarSolarConverter.Lunar leap = LunarSolarUtil.SolarToLunar(LunarSolarUtil.stringToSolar("20230322", "yyyyMMdd"));
        // The toString of a leap month puts 闰 before the month number.
        assertEquals("2023-闰2-1", leap.toString());
        // Converting the leap date back gives the same solar day, so leap months survive the round
        // trip.
        assertEquals("20230322", LunarSolarUtil.solarToString(LunarSolarConverter.LunarToSolar(leap), ""));

        DateWapperEntity y2023 = DateWapperEntity.getInstance(2023);
        // 2023 has 13 lunar months, and the leap second month is listed as -2 right after 2.
        assertArrayEquals(new int[]{1, 2, -2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12}, y2023.monthLunar);
        // Index 2 of daysInMonthLunar is that leap month, with 29 days; daysInMonthSolar is
        // indexed by solar month from 0, so index 1 is February, which has 28 days in 2023.
        assertEquals(29, y2023.daysInMonthLunar[2]);
        assertEquals(28, y2023.daysInMonthSolar[1]);
        // getInstance caches per year, so asking again returns the same object.
        assertSame(y2023, DateWapperEntity.getInstance(2023));
    }

    @Test
    public void nextSolarBirthdayAndDaysLeftAcrossTheYearEnd() {
        // On the birthday itself, the next birthday is today and no days are left.
        BirthWapperEntity onTheDay = birthOn("19901231", false, day(2024, 12, 31));
        assertEquals(0, onTheDay.daysWithNow);
        assertEquals("20241231", LunarSolarUtil.solarToString(onTheDay.nextBirthSolar, ""));
        assertEquals("摩羯座", LunarSolarUtil.CONSTELLATION[onTheDay.constellation]);

        BirthWapperEntity dayAfter = birthOn("19901231", false, day(2025, 1, 1));
        // From 1 January 2025 the next birthday is 31 December 2025: 364 days in a 365-day year.
        assertEquals(364, dayAfter.daysWithNow);
        assertEquals("20251231", LunarSolarUtil.solarToString(dayAfter.nextBirthSolar, ""));

        // A 1 January birthday seen on 31 December rolls into the next year, one day away.
        assertEquals(1, birthOn("19900101", false, day(2024, 12, 31)).daysWithNow);
        // 2 月 29 日出生：平年在 2 月 28 日过
        assertEquals("20250228", LunarSolarUtil.solarToString(birthOn("20000229", false, day(2025, 1, 1)).nextBirthSolar, ""));
    }

    @Test
    public void nextLunarBirthdayFollowsTheLunarYear() {
        // 生于 2024-02-09 = 农历 2023 年腊月三十；农历 2024 年腊月只有 29 天（2025 年没有年三十），
        // 所以在腊月廿九 = 2025-01-28 过
        BirthWapperEntity e = birthOn("20240209", true, day(2025, 1, 1));
        // The birth day is the 30th, but that lunar month has only 29 days, so the birthday falls
        // on its last day.
        assertEquals("20250128", LunarSolarUtil.solarToString(e.nextBirthSolar, ""));
        assertEquals("腊月廿九", String.format("%s月%s", LunarSolarUtil.LUNAR_MONTH[e.nextBirthLunar.lunarMonth],
                LunarSolarUtil.LUNAR_DATE[e.nextBirthLunar.lunarDay]));
        // 1 January to 28 January 2025 is 27 days.
        assertEquals(27, e.daysWithNow);
        // 过了当天，就到下一个农历年：农历 2025 年腊月廿九 = 2026-02-16
        assertEquals("20260216", LunarSolarUtil.solarToString(birthOn("20240209", true, day(2025, 1, 29)).nextBirthSolar, ""));
        // 生于闰二月初一（2023-03-22）：在 2025 年的二月初一过（2025-02-28，次日龙抬头）
        BirthWapperEntity leap = birthOn("20230322", true, day(2025, 1, 1));
        // A birth in a leap month is kept in the plain month of the same number in years without
        // that leap month.
        assertEquals("20250228", LunarSolarUtil.solarToString(leap.nextBirthSolar, ""));
        // 30 days left in January plus 28 in February gives 58.
        assertEquals(58, leap.daysWithNow);
    }

    @Test
    public void wrapperIsCalculatedForTodayAndSurvivesSerialization() throws Exception {
        // Locale.US keeps the digits ASCII, so they can be compared with solarToString's output.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        // A year-2000 birth on today's month and day; 2000 is a leap year, so this holds on 29
        // February too. The constructor works against the real date, so zero days are left.
        BirthWapperEntity e = new BirthWapperEntity("2000" + today.substring(4), false);
        assertEquals(0, e.daysWithNow);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through Java serialization; the copy's next birthday must still read as
        // today.
        new ObjectOutputStream(bytes).writeObject(e);
        BirthWapperEntity copy = (BirthWapperEntity) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(today, LunarSolarUtil.solarToString(copy.nextBirthSolar, ""));

        // 联系人可能没有生日：空日期不抛异常，保持未计算
        BirthWapperEntity blank = new BirthWapperEntity("", true);
        // -1 is the value a wrapper keeps when nothing has been calculated.
        assertEquals(-1, blank.daysWithNow);
    }
}
