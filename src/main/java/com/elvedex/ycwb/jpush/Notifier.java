/*
 * Posts a status bar notification for a push message. notify builds a Notification with the
 * launcher icon, default lights, sound and vibration and auto-cancel, uses the message as ticker
 * and body and the title as heading. Tapping it fires a PendingIntent wrapping the Intent from
 * NotificationIntentFactory.
 */
package com.elvedex.ycwb.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;

import java.util.Random;

/**
 * <p>功 能：状态通知器</p>
 */
public class Notifier {
    private static final String LOGTAG = L.makeLogTag(Notifier.class);
    /**
     * Seeded once with the time; each notify call draws a new request code and a new notification
     * id from it, so earlier notifications are neither replaced nor updated unless the numbers
     * happen to repeat.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    private Context context;
    private NotificationManager notificationManager;


    public Notifier(Context aContext) {
        this.context = aContext;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(JpushInfo jpushInfo) {
        L.d(LOGTAG, "notify()...");

        L.d(LOGTAG, "jpushInfo=" + jpushInfo.toString());

        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.defaults = Notification.DEFAULT_LIGHTS;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.tickerText = jpushInfo.getMessage();

        Intent intent = NotificationIntentFactory.createIntent(context, jpushInfo);
        // The Intent is started from a notification rather than from an Activity, so it is marked
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, jpushInfo.getTitle(), jpushInfo.getMessage(), pendingIntent);
        // The id here is a second random draw, separate from the PendingIntent request code above.
        notificationManager.notify(random.nextInt(), notification);

    }

}
