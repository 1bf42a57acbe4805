/*
 * Schedules a one-shot RTC_WAKEUP alarm that broadcasts the BIRTH_ALARM action at the next 8:00.
 * Each time that broadcast is handled, BirthAlarmReceiver calls startAlarm(false) again, which
 * turns the single alarm into a daily chain. initAlarmTime works out firstAlarmTime from the
 * current clock, and startAlarm replaces any earlier alarm with one at that time. globalBirthAlarm
 * hands out one lazily created shared instance.
 */
package com.iflytek.musicsearching.componet.birth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.iflytek.musicsearching.app.MainApplication;

import java.util.Calendar;

/**
 * 生日闹钟注册，每天8点触发一次
 */
public class BirthAlarm
{
    /**
     * The constructor and startAlarm use the same request code and action, so their PendingIntents
     * match and cancel() can remove an earlier alarm.
     */
    private static final int BIRTH_ALARM_ID = 1;
    private static BirthAlarm birthAlarm = null;

    private PendingIntent alarmIntent;
    private AlarmManager alarmManager;
    /**
     * Hour in 24-hour form, compared with Calendar.HOUR_OF_DAY.
     */
    private int alarmTimeOfDay = 8;
    /**
     * Written by initAlarmTime and read by startAlarm, so initAlarmTime must run first.
     */
    private long firstAlarmTime = 0L;

    public BirthAlarm()
    {
        // 创建PendingIntent对象
        Intent mIntent = new Intent();
        mIntent.setAction("com.iflytek.zxdg.receiver.action.BIRTH_ALARM");
        alarmIntent = PendingIntent.getBroadcast(MainApplication.globalContext(), BIRTH_ALARM_ID, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static BirthAlarm globalBirthAlarm()
    {
        if (birthAlarm == null)
        {
            birthAlarm = new BirthAlarm();
        }
        return birthAlarm;
    }

    /**
     * Examples: at 06:40 the result is today at 08:00:00, and at 21:15 it is tomorrow at 08:00:00.
     * At 08:00:30 with checkInit true, a NOREPEAT broadcast is sent immediately and the result is
     * tomorrow at 08:00:30, since minutes and seconds are not reset in that branch. Milliseconds
     * are never reset in any branch.
     */
    private void initAlarmTime(boolean checkInit)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // 如果启动应用时恰为8点整，立即发送一次提醒，并将下次提醒设为明天
        if (checkInit && (calendar.get(Calendar.HOUR_OF_DAY) == alarmTimeOfDay && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) < 59))
        {
            Intent mIntent = new Intent();
            mIntent.setAction("com.iflytek.zxdg.receiver.action.BIRTH_ALARM_NOREPEAT");
            MainApplication.globalContext().sendBroadcast(mIntent);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            firstAlarmTime = calendar.getTimeInMillis();

            BirthComponet.logger.d("启动应用为8点整进行生日提醒" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "时");
        }else if (calendar.get(Calendar.HOUR_OF_DAY) >= alarmTimeOfDay)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, alarmTimeOfDay);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            BirthComponet.logger.d("设置生日下次提醒时间为" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "时");
            firstAlarmTime = calendar.getTimeInMillis();
        }else
        {// 如果当前时间小于8点，则闹钟第一次执行设置到当天8点
            calendar.set(Calendar.HOUR_OF_DAY, alarmTimeOfDay);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            firstAlarmTime = calendar.getTimeInMillis();
            BirthComponet.logger.d("设置生日下次提醒时间为" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "时");
        }
    }

    public void setFirstElapseTime(String firstElapseTime)
    {
    }

    /**
     * 开启生日闹钟
     */
    public void startAlarm(boolean checkInit)
    {
        initAlarmTime(checkInit);
        alarmManager = (AlarmManager) MainApplication.globalContext().getSystemService(Context.ALARM_SERVICE);
        // 创建PendingIntent对象，通过alarmManager加入到闹钟系统
        Intent mIntent = new Intent();
        mIntent.setAction("com.iflytek.zxdg.receiver.action.BIRTH_ALARM");
        // The flags differ from the constructor's, but the action and request code are the same,
        // so this PendingIntent matches the earlier one for cancel().
        alarmIntent = PendingIntent.getBroadcast(MainApplication.globalContext(), BIRTH_ALARM_ID, mIntent, 0);
        // 当重复开启闹钟时，首先关闭之前已经开启的闹钟
        alarmManager.cancel(alarmIntent);
        // set() fires only once; repetition comes from the receiver calling startAlarm again.
        alarmManager.set(AlarmManager.RTC_WAKEUP, firstAlarmTime, alarmIntent);
    }
}
