/*
 * Turns a NotificationIQ into a status bar notification that uses lights, sound and vibration,
 * cancels itself when tapped, and opens the Intent built by NotificationIntentFactory.
 */
package com.elvedex.ycwb.androidpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;

import java.util.Random;

/**
 * <p>功 能：XMPP推送的状态通知器,点击后打开NotificationIntentFactory给出的页面</p>
 */
public class Notifier {
	private static final String LOGTAG = L.makeLogTag(Notifier.class);
	private static final Random random = new Random(System.currentTimeMillis());
	private Context context;
	private NotificationManager notificationManager;

	public Notifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(NotificationIQ notificationIQ) {
		L.d(LOGTAG, "notify() " + notificationIQ);

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = notificationIQ.getMessage();

		Intent intent = NotificationIntentFactory.createIntent(context, notificationIQ);
		// This flag is needed because the Context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A random request code gives each notification its own PendingIntent, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification that is
		// still showing.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, notificationIQ.getTitle(), notificationIQ.getMessage(), pendingIntent);
		// A random id keeps earlier notifications in the status bar instead of replacing them.
		notificationManager.notify(random.nextInt(), notification);
	}
}
