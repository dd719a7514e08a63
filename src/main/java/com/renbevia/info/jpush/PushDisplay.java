/*
 * Turns a push message either into a status bar notification or into a direct launch of
 * PopupPushActivity. Both paths use the same intent, which carries the message under "extra_data".
 */
package com.renbevia.info.jpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elvedex.ycwb.R;
import com.renbevia.info.ui.activity.PopupPushActivity;

/**
 * 推送消息的显示:通知栏通知,或以对话框(PopupPushActivity)显示
 */
public class PushDisplay {

	private static final String CHANNEL = "push";

	public static void showNotification(Context context, PushMessage msg) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 a notification needs a channel. Creating a channel that already exists does
		// no harm, so it is done on every call.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The message id serves both as the PendingIntent request code and as the notification id.
		// A later message with the same id therefore replaces the earlier notification, and
		// FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent pi = PendingIntent.getActivity(context, msg.id, createIntent(context, msg),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(msg.title).setContentText(msg.message)
				.setContentIntent(pi).setAutoCancel(true);
		manager.notify(msg.id, builder.getNotification());
	}

	public static void showDialog(Context context, PushMessage msg) {
		context.startActivity(createIntent(context, msg));
	}

	private static Intent createIntent(Context context, PushMessage msg) {
		Intent intent = new Intent(context, PopupPushActivity.class);
		intent.putExtra("extra_data", msg);
		// NEW_TASK is required because the context may not be an Activity, for example a receiver
		// or the application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
