/*
 * Posts and cancels a single notification under one fixed ID, so each new post replaces the last.
 * Below Jelly Bean it fills a legacy Notification field by field; from Jelly Bean on it uses
 * Notification.Builder. Both paths auto-cancel on tap, add the default vibration and a sound from
 * the app's own package, and show title and content in a RemoteViews layout. The
 * NotificationManager is fetched lazily from the first context passed in, then cached in a static
 * field shared by every method.
 */
package com.iflytek.musicsearching.app.widget;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.iflytek.musicsearching.R;

public class NotificationFactory {
	private static final int BIRTH_ALARM_NOTI_ID = 0;
	private static NotificationManager notificationMgr;

	public static void showNotification(Context context, String title,
			String content, Intent alarmIntent) {
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			if (notificationMgr == null)
				notificationMgr = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
			// Request code 0 with no flags: if an equal Intent (by Intent.filterEquals) already
			// has a PendingIntent, that existing one is returned.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					alarmIntent, 0);
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/2131034113");
			// setLatestEventInfo fills a default content view and the tap intent. The RemoteViews
			// assigned below then replaces the view; the tap intent stays.
			notification.setLatestEventInfo(context, title, content,
					pendingIntent);

			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.birth_alarm_remoteview);
			remoteViews.setTextViewText(R.id.birth_alarm_remoteview_title,
					title);
			remoteViews.setTextViewText(R.id.birth_alarm_remoteview_content,
					content);
			notification.contentView = remoteViews;

			notificationMgr.notify(BIRTH_ALARM_NOTI_ID, notification);
		} else {
			showNotificationByBuilder(context, title, content, alarmIntent);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void showNotificationByBuilder(Context context, String title,
			String content, Intent alarmIntent) {
		if (notificationMgr == null)
			notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification noti = new Notification.Builder(context)
				.setContentTitle(title).setContentText(content)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
				.build();
		// This assignment replaces any flags set by the builder with auto-cancel alone.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.sound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/2131034113");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				alarmIntent, 0);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.birth_alarm_remoteview);

		remoteViews.setImageViewResource(
				R.id.birth_alarm_remoteview_titleimageview, R.drawable.ic_launcher);
		remoteViews.setTextViewText(R.id.birth_alarm_remoteview_title, title);
		remoteViews.setTextViewText(R.id.birth_alarm_remoteview_content, content);

		// The builder chain sets no content intent, so the tap action is attached to the built
		// object here.
		noti.contentIntent = pendingIntent;
		noti.contentView = remoteViews;
		// The expanded view shows the same layout as the collapsed one.
		noti.bigContentView = remoteViews;

		notificationMgr.notify(BIRTH_ALARM_NOTI_ID, noti);
	}

	/**
	 * 取消生日提醒
	 * 
	 * @param context
	 */
	public static void cancelBirthNotification(Context context) {
		if (notificationMgr == null)
			notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling by the shared ID removes whichever notification either path posted last.
		notificationMgr.cancel(BIRTH_ALARM_NOTI_ID);
	}
}
