/*
 * A one-shot Service: each start command starts the birthday alarm with true and then stops the
 * service. START_NOT_STICKY keeps the system from restarting it after the process is killed.
 */
package com.iflytek.musicsearching.componet.birth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用启动时开启生日闹钟 (BirthComponet.init 启动), 开启后即停止.
 */
public class BirthAlarmStartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BirthAlarm.globalBirthAlarm().startAlarm(true);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
