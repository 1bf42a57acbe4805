/*
 * Holds one birth date given as yyyyMMdd text, a flag saying whether it is lunar, and the derived
 * next-birthday data, day count and constellation. The constructor stores its inputs, creates
 * empty Lunar and Solar holders, and then hands the whole entity to LunarSolarUtil.calcBirthInfo.
 */
package com.iflytek.musicsearching.util.LunarSolar;

import java.io.Serializable;

public class BirthWapperEntity implements Serializable {
    public final String dataFormat = "yyyyMMdd";
    public final String dataTextSolar;//数据格式为dataFormat指定
    public final boolean isLunar;//是否农历数据
    public LunarSolarConverter.Lunar nextBirthLunar;//距当前日期最近的下一个生日,农历
    public LunarSolarConverter.Solar nextBirthSolar;//同上，为阳历
    public long daysWithNow = -1;//距当前日期的天数,－1为默认值，即未经过初始化
    public int constellation;//星座

    public BirthWapperEntity(String dataTextInSolar, boolean isLunarData) {
        this.dataTextSolar = dataTextInSolar;
        this.isLunar = isLunarData;


        // Both holders exist before calcBirthInfo runs, so they are non-null when that call
        // receives the entity.
        nextBirthLunar = new LunarSolarConverter.Lunar();
        nextBirthSolar = new LunarSolarConverter.Solar();

        LunarSolarUtil.calcBirthInfo(this);
    }


    @Override
    public String toString() {
        return "DateWapperEntity{" +
                "dataTextSolar='" + dataTextSolar + '\'' +
                ", isLunar=" + isLunar +
                ", nextBirthLunar=" + nextBirthLunar +
                ", nextBirthSolar=" + nextBirthSolar +
                ", daysWithNow=" + daysWithNow +
                ", constellation=" + constellation +
                '}';
    }
}
