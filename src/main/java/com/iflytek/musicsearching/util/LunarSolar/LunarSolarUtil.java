/*
 * calcBirthInfo parses the stored solar birth date with stringToSolar and searches forward, year
 * by year, for the first birthday on or after today in the chosen calendar. It converts that day
 * both ways with LunarSolarConverter and counts the days to it with epochDay. calcMonthsByYear
 * fills one year's solar and lunar month tables and caches them in birthEntityMap. The other
 * methods parse and format yyyy/MM/dd texts and map a date to its star sign.
 */
package com.iflytek.musicsearching.util.LunarSolar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Birthday arithmetic in the solar and the lunar calendar: next occurrence, days left, star sign,
 * month lists, and the text forms the birthday screens show.
 */
public class LunarSolarUtil {

    /** Per-year month tables, keyed by the year as text; filled by calcMonthsByYear. */
    public static HashMap<String, DateWapperEntity> birthEntityMap;

    /** Indexed by lunar month 1..12, used as "%s月". */
    public static final String[] LUNAR_MONTH = {"", "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /** Indexed by lunar day 1..30. */
    public static final String[] LUNAR_DATE = {"",
            "初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    /** Indexed by the star-sign number 0..11 of BirthWapperEntity.constellation, from Aries on. */
    public static final String[] CONSTELLATION = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    /**
     * The default wherever a pattern argument is null or empty.
     */
    private static final String DIGITS_FORMAT = "yyyyMMdd";
    /** Day of each solar month (Jan..Dec) on which the sign starting in that month begins. */
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Every UTC day is exactly this long, so epochDay divides with no remainder.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * From e.dataTextSolar (solar date of birth) and e.isLunar, fills e.nextBirthSolar and
     * e.nextBirthLunar with the next birthday on or after today, e.daysWithNow (0 = today) and
     * e.constellation. A lunar birthday falls on the birth's lunar month and day (a birth in a leap
     * month counts the ordinary month of that number; day 30 becomes 29 in a short month); a solar
     * 29 February becomes the 28th in other years. A blank or invalid date leaves e unchanged.
     */
    public static void calcBirthInfo(BirthWapperEntity e) {
        calcBirthInfo(e, Calendar.getInstance());
    }

    /**
     * now supplies today; only its year, month and day fields are read, so the time of day has no
     * effect.
     */
    static void calcBirthInfo(BirthWapperEntity e, Calendar now) {
        if (e == null) {
            return;
        }
        LunarSolarConverter.Solar birth = stringToSolar(e.dataTextSolar, e.dataFormat);
        if (birth == null) {
            return;
        }
        LunarSolarConverter.Solar today = new LunarSolarConverter.Solar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        LunarSolarConverter.Solar nextSolar;
        LunarSolarConverter.Lunar nextLunar;
        if (e.isLunar) {
            // Only the birth's lunar month and day repeat each year; its lunar year is not used.
            LunarSolarConverter.Lunar birthLunar = LunarSolarConverter.SolarToLunar(birth);
            // 今天所在农历年之前的日子都已过去，从今年找起
            int year = LunarSolarConverter.SolarToLunar(today).lunarYear;
            // Runs at most twice: if the date in today's lunar year has passed, the date in the
            // next lunar year lies after today's lunar year has ended.
            while (true) {
                int day = Math.min(birthLunar.lunarDay,
                        LunarSolarConverter.daysInLunarMonth(year, birthLunar.lunarMonth, false));
                nextLunar = new LunarSolarConverter.Lunar(year, birthLunar.lunarMonth, day, false);
                nextSolar = LunarSolarConverter.LunarToSolar(nextLunar);
                if (epochDay(nextSolar) >= epochDay(today)) {
                    break;
                }
                year++;
            }
        } else {
            int year = today.solarYear;
            while (true) {
                int day = Math.min(birth.solarDay, daysInSolarMonth(year, birth.solarMonth));
                nextSolar = new LunarSolarConverter.Solar(year, birth.solarMonth, day);
                // With today 12-30 and a birth date of 01-02, this year's 01-02 has passed, so
                // next year's is used and daysWithNow becomes 3.
                if (epochDay(nextSolar) >= epochDay(today)) {
                    break;
                }
                year++;
            }
            // For a solar birthday the lunar date is only derived from it, so it can differ from
            // year to year.
            nextLunar = LunarSolarConverter.SolarToLunar(nextSolar);
        }

        // Existing objects are filled in place rather than replaced, so anything else holding them
        // sees the new values.
        if (e.nextBirthSolar == null) {
            e.nextBirthSolar = new LunarSolarConverter.Solar();
        }
        e.nextBirthSolar.solarYear = nextSolar.solarYear;
        e.nextBirthSolar.solarMonth = nextSolar.solarMonth;
        e.nextBirthSolar.solarDay = nextSolar.solarDay;
        if (e.nextBirthLunar == null) {
            e.nextBirthLunar = new LunarSolarConverter.Lunar();
        }
        e.nextBirthLunar.lunarYear = nextLunar.lunarYear;
        e.nextBirthLunar.lunarMonth = nextLunar.lunarMonth;
        e.nextBirthLunar.lunarDay = nextLunar.lunarDay;
        e.nextBirthLunar.isleap = nextLunar.isleap;
        e.daysWithNow = epochDay(nextSolar) - epochDay(today);
        // The star sign always comes from the solar birth date, even for a lunar birthday.
        e.constellation = constellationOf(birth.solarMonth, birth.solarDay);
    }

    /**
     * Fills the month tables of e.year: daysInMonthSolar for the twelve solar months, and
     * monthLunar / daysInMonthLunar for the 12 or 13 months of the lunar year that begins in
     * e.year, a leap month written as its negative number (-4 = 闰四月). Stores e in birthEntityMap.
     */
    public static void calcMonthsByYear(DateWapperEntity e) {
        // e.monthSolar must already hold month numbers 1..12. The day counts follow its order, so
        // month 2 in year 2000 gives 29.
        e.daysInMonthSolar = new int[e.monthSolar.length];
        for (int i = 0; i < e.monthSolar.length; i++) {
            e.daysInMonthSolar[i] = daysInSolarMonth(e.year, e.monthSolar[i]);
        }
        List<int[]> months = LunarSolarConverter.monthsOfLunarYear(e.year);
        e.monthLunar = new int[months.size()];
        e.daysInMonthLunar = new int[months.size()];
        for (int i = 0; i < months.size(); i++) {
            int[] m = months.get(i);
            // Leap months keep their calendar position, so a 13-month year reads 1, 2, 3, 4, -4, 5
            // and so on.
            e.monthLunar[i] = m[1] == 1 ? -m[0] : m[0];
            e.daysInMonthLunar[i] = m[2];
        }
        if (birthEntityMap == null) {
            birthEntityMap = new HashMap<>();
        }
        // A later call for the same year replaces the earlier entry.
        birthEntityMap.put(String.valueOf(e.year), e);
    }

    /** Parses a solar date; null when the text is blank or not a real date in that pattern. */
    public static LunarSolarConverter.Solar stringToSolar(String text, String pattern) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        // Locale.US keeps the parsing of digits and any month names independent of the device
        // language.
        SimpleDateFormat format = new SimpleDateFormat(isEmpty(pattern) ? DIGITS_FORMAT : pattern, Locale.US);
        // Non-lenient parsing rejects impossible dates such as 19900230 instead of rolling them
        // over into March.
        format.setLenient(false);
        // The calendar and the parser both use the default zone, so the fields read back are the
        // parsed day.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(text.trim()));
        } catch (ParseException ex) {
            return null;
        }
        return new LunarSolarConverter.Solar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static LunarSolarConverter.Lunar SolarToLunar(LunarSolarConverter.Solar solar) {
        return solar == null ? null : LunarSolarConverter.SolarToLunar(solar);
    }

    /** An empty pattern means "yyyyMMdd"; a null date gives "". */
    public static String solarToString(LunarSolarConverter.Solar solar, String pattern) {
        if (solar == null) {
            return "";
        }
        // Replaces the tokens instead of using SimpleDateFormat, so text around them stays:
        // 2000-3-5 with "yyyy年MM月dd日" gives 2000年03月05日.
        return fill(isEmpty(pattern) ? DIGITS_FORMAT : pattern, solar.solarYear, solar.solarMonth, solar.solarDay);
    }

    /** The lunar year, month and day written into the pattern's yyyy, MM and dd; "" means "yyyyMMdd". */
    public static String lunarToString(LunarSolarConverter.Lunar lunar, String pattern) {
        if (lunar == null) {
            return "";
        }
        // The leap flag is not written, so a leap month and the ordinary month with the same
        // number give the same text.
        return fill(isEmpty(pattern) ? DIGITS_FORMAT : pattern, lunar.lunarYear, lunar.lunarMonth, lunar.lunarDay);
    }

    /**
     * Display text "yyyy-MM-dd" of a lunar date given in pattern (which holds yyyy, MM and dd),
     * e.g. lunar "19900101" gives "1990-01-01". Lunar days need not exist in the solar calendar
     * (二月三十), so the text is read by position, not as a date. Unreadable text gives "".
     */
    public static String dateLunarFormat(String lunarText, String pattern) {
        if (isEmpty(pattern)) {
            pattern = DIGITS_FORMAT;
        }
        int y = pattern.indexOf("yyyy");
        int m = pattern.indexOf("MM");
        int d = pattern.indexOf("dd");
        // Text and pattern must be the same length, because each field is cut out at the pattern's
        // offsets.
        if (lunarText == null || lunarText.length() != pattern.length() || y < 0 || m < 0 || d < 0) {
            return "";
        }
        try {
            // With pattern "yyyy/MM/dd", "1990/02/30" gives "1990-02-30"; a field that is not a
            // number gives "".
            return fill("yyyy-MM-dd", Integer.parseInt(lunarText.substring(y, y + 4)),
                    Integer.parseInt(lunarText.substring(m, m + 2)), Integer.parseInt(lunarText.substring(d, d + 2)));
        } catch (NumberFormatException ex) {
            return "";
        }
    }

    /** Star-sign name of a solar date, "" when the date is unreadable. */
    public static String getConstellationName(String date, String pattern) {
        LunarSolarConverter.Solar solar = stringToSolar(date, pattern);
        return solar == null ? "" : CONSTELLATION[constellationOf(solar.solarMonth, solar.solarDay)];
    }

    /**
     * month must be 1..12. For example, 3-21 reaches March's start day 21, giving (3+9)%12 = 0,
     * 白羊座; 3-20 gives (3+8)%12 = 11, 双鱼座; 1-19 gives 9, 摩羯座.
     */
    private static int constellationOf(int month, int day) {
        // 每月从 SIGN_START_DAY 起换成该月开始的星座：一月水瓶(10)……十二月摩羯(9)
        return day >= SIGN_START_DAY[month - 1] ? (month + 9) % 12 : (month + 8) % 12;
    }

    private static int daysInSolarMonth(int year, int month) {
        // GregorianCalendar months are 0-based, and only the month's length is read. February, for
        // example, gives 29 in 2000 and 28 in 1900.
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static long epochDay(LunarSolarConverter.Solar s) {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(s.solarYear, s.solarMonth - 1, s.solarDay);
        // Midnight UTC is an exact multiple of DAY_MS even before 1970, so the quotient is exact
        // and the difference between two values is a count of days.
        return c.getTimeInMillis() / DAY_MS;
    }

    private static String fill(String pattern, int year, int month, int day) {
        // yyyy is replaced first, and the digits put in cannot form MM or dd, so the later
        // replacements touch only the pattern's own tokens. %04d pads a year such as 99 to 0099.
        return pattern.replace("yyyy", String.format(Locale.US, "%04d", year))
                .replace("MM", String.format(Locale.US, "%02d", month))
                .replace("dd", String.format(Locale.US, "%02d", day));
    }

    private static boolean isEmpty(String s) {
        // No trimming is done, so a pattern made only of spaces does not count as empty.
        return s == null || s.length() == 0;
    }
}
