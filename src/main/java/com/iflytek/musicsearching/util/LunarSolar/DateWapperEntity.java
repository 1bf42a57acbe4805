/*
 * Caches per-year month tables, solar months 1 to 12 and the lunar months, each with a parallel
 * array of day counts. getInstance looks the year up in the shared LunarSolarUtil.birthEntityMap,
 * creating the map on first use, and builds a new entity only on a miss. The month and day arrays
 * themselves are filled by LunarSolarUtil.calcMonthsByYear.
 */
package com.iflytek.musicsearching.util.LunarSolar;

import java.util.HashMap;

public class DateWapperEntity {
    public final int year;
    public int[] monthSolar = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};//阳历月份
    public int[] monthLunar;//农历月份
    public int[] daysInMonthSolar;//与monthSolar按下标一一对应，为该月天数


    public int[] daysInMonthLunar;//与monthLunar按下标一一对应，为该月天数

    private DateWapperEntity(int year) {
        this.year = year;
        LunarSolarUtil.calcMonthsByYear(this);
    }

    public static DateWapperEntity getInstance(int year) {
        DateWapperEntity entity;
        if (null == LunarSolarUtil.birthEntityMap) {
            LunarSolarUtil.birthEntityMap = new HashMap<>();
        }

        // Keys are the year in decimal text, so 2024 is looked up as "2024".
        entity = LunarSolarUtil.birthEntityMap.get(String.valueOf(year));
        if (null == entity) {
            // calcMonthsByYear, run by the constructor, stores the new entity in birthEntityMap.
            entity = new DateWapperEntity(year);
        }

        return entity;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints month:days pairs, such as "1:31,2:28,", and relies on each days array being at
        // least as long as its month array.
        for (int i = 0; i < monthSolar.length; i++)
            sb.append(monthSolar[i]).append(":").append(daysInMonthSolar[i]).append(",");

        StringBuilder sb2 = new StringBuilder();
        for (int i = 0; i < monthLunar.length; i++)
            sb2.append(monthLunar[i]).append(":").append(daysInMonthLunar[i]).append(",");

        return year + ":阳历{" + sb + "}农历{" + sb2 + "}";
    }
}
