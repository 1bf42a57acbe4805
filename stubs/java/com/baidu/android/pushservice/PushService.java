// Stand-in for the Baidu push SDK's PushService (the app's ":bdservice_v1" process): no push cloud reaches it here, so a message comes as the start intent's EXTRA_TITLE / EXTRA_DESCRIPTION / EXTRA_CUSTOM_CONTENT, and it is shown as the SDK shows one.
package com.baidu.android.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    private static int lastId = 0;

    /** A message becomes a notification whose tap sends ACTION_NOTIFICATION_CLICK to the app's receiver. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(PushConstants.EXTRA_TITLE)) {
            int id = ++lastId;
            Intent click = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK);
            click.setPackage(getPackageName());
            click.putExtra(PushConstants.EXTRA_TITLE, intent.getStringExtra(PushConstants.EXTRA_TITLE));
            click.putExtra(PushConstants.EXTRA_DESCRIPTION, intent.getStringExtra(PushConstants.EXTRA_DESCRIPTION));
            click.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT));
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(getApplicationInfo().icon)
                    .setContentTitle(intent.getStringExtra(PushConstants.EXTRA_TITLE))
                    .setContentText(intent.getStringExtra(PushConstants.EXTRA_DESCRIPTION))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(this, id, click,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .build();
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
