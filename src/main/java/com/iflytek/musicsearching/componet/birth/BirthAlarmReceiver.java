/*
 * Handles both the scheduled BIRTH_ALARM broadcast and the immediate BIRTH_ALARM_NOREPEAT
 * broadcast from BirthAlarm. Nothing happens unless TimeRecord.canBirthAlarm accepts the current
 * time. When it does, the next daily alarm is armed first. Then BirthComponet is asked for
 * upcoming birthdays, and a notification is built from the first one or two names. The intent
 * attached to the notification depends on whether BaseActivity.isAppRunning is set.
 */
package com.iflytek.musicsearching.componet.birth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.musicsearching.app.BaseActivity;
import com.iflytek.musicsearching.app.widget.NotificationFactory;
import com.iflytek.musicsearching.cache.TimeRecord;

import java.util.Calendar;
import java.util.List;

/**
 * 最近三天内的生日通知提醒
 */
public class BirthAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // When this check fails, the broadcast does nothing at all, including not re-arming the
        // next alarm.
        if(TimeRecord.canBirthAlarm(calendar.getTimeInMillis())){
            // 开启新一轮的生日提醒
            BirthAlarm.globalBirthAlarm().startAlarm(false);
            BirthComponet.logger.d("生日提醒开始提醒提醒时间为" + calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "时");
            // A null or empty result means no notification is shown.
            List<ContactBirthInfoEntity> birthInfoList = BirthComponet.globalInstance().getLatestBirthInfos(3, true);
            if(birthInfoList != null && birthInfoList.size() > 0)
            {
                String notiTitle = "";
                String notiContent = "马上就要生日啦！马上送祝福！";
                // 按最近三天内过生日的人数生成通知标题
                if(birthInfoList.size() == 1)
                {
                    notiTitle = birthInfoList.get(0).getName();
                    BirthComponet.logger.d("最近三天1个朋友生日");
                }else if(birthInfoList.size() == 2)
                {
                    notiTitle = birthInfoList.get(0).getName() + "、" + birthInfoList.get(1).getName();
                    BirthComponet.logger.e("最近三天2个朋友生日");
                }else
                {
                    notiTitle = birthInfoList.get(0).getName() + "、" + birthInfoList.get(1).getName() + "等人";
                    BirthComponet.logger.d("最近三天至少2个朋友生日");
                }
                // The two action branches differ only in the running-app case: the scheduled alarm
                // adds FLAG_ACTIVITY_SINGLE_TOP and the NOREPEAT one does not.
                if(action.equals("com.iflytek.zxdg.receiver.action.BIRTH_ALARM"))
                {
                    // When the app is not running, the notification carries the
                    // BirthAlarmStatusClick action; when it is running, it carries the BirthList
                    // action.
                    if(!BaseActivity.isAppRunning)
                    {
                        Intent alarmIntent = new Intent();
                        alarmIntent.setAction("com.iflytek.item.action.BirthAlarmStatusClick");
                        NotificationFactory.showNotification(context, notiTitle, notiContent, alarmIntent);
                    }else
                    {
                        Intent alarmIntent = new Intent();
                        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        alarmIntent.setAction("com.iflytek.item.action.BirthList");
                        NotificationFactory.showNotification(context, notiTitle, notiContent, alarmIntent);
                    }
                }else if(action.equals("com.iflytek.zxdg.receiver.action.BIRTH_ALARM_NOREPEAT")){
                    if(!BaseActivity.isAppRunning)
                    {
                        Intent alarmIntent = new Intent();
                        alarmIntent.setAction("com.iflytek.item.action.BirthAlarmStatusClick");
                        NotificationFactory.showNotification(context, notiTitle, notiContent, alarmIntent);
                    }else
                    {
                        Intent alarmIntent = new Intent();
                        alarmIntent.setAction("com.iflytek.item.action.BirthList");
                        NotificationFactory.showNotification(context, notiTitle, notiContent, alarmIntent);
                    }
                }
            }else
            {
                // The alarm was already re-armed above, so this only skips the notification for
                // today.
                BirthComponet.logger.d("最近三天没有生日,不提醒闹钟");
            }
        }
    }
}
