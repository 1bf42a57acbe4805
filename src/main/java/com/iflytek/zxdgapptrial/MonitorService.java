/*
 * Hosts MonitorHelper in a started service that refuses binding. Each start intent may carry
 * settings copied into Config and a MonitorTask handed to the helper. A receiver for
 * Config.CancelAction stops all running downloads.
 */
package com.iflytek.zxdgapptrial;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class MonitorService extends Service {

    private MonitorHelper monitorHelper;

    public MonitorService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Building the helper restores saved tasks and, if any remain, restarts the 30-second scan
        // before any intent is handled.
        monitorHelper = new MonitorHelper(this);
        if (Logger.logFlag) {
            Logger.logByTag("APPTRIAL_SDK").d("MonitorService onCreate");
        }
        initInstallRecv();
    }

    private void initInstallRecv() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Config.CancelAction(this));
        if (installRecv == null) {
            installRecv = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (StringUtil.equals(action, Config.CancelAction(context))) {
                        monitorHelper.cancel();
                    }
                }
            };
        }
        // Unregistered in onDestroy; the receiver object is created once and reused.
        registerReceiver(installRecv, intentFilter);
    }

    private BroadcastReceiver installRecv;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, so nothing is configured or queued then.
        if (intent != null) {
            // Settings are applied before the task, so both can arrive in one intent.
            readConfig(intent);

            MonitorTask task = (MonitorTask) intent.getSerializableExtra("MonitorTask");
            if (task != null) {
                monitorHelper.handleTask(task);
            }

        }
        // After a kill Android recreates the service; Config's static fields then hold their
        // defaults until a start intent carries them again.
        return START_STICKY;
    }

    private void readConfig(Intent intent) {
        // All four values are copied only when the appid extra is present; the icon extra's key is
        // spelled "Config.notifyIconId".
        if (intent.hasExtra("Config.appid")) {
            Config.appid = intent.getStringExtra("Config.appid");
            Config.appkey = intent.getStringExtra("Config.appkey");
            Config.notifyFlag = intent.getIntExtra("Config.notifyFlag", 0);
            Config.notifyIconID = intent.getIntExtra("Config.notifyIconId", 0);
            if (Logger.logFlag) {
                Logger.logByTag("APPTRIAL_SDK").d("初始化 appid = " + Config.appid
                        + "  notifyFlag = " + Config.notifyFlag
                        + "  notifyIconId = " + Config.notifyIconID);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (installRecv != null) {
            unregisterReceiver(installRecv);
        }

    }
}
