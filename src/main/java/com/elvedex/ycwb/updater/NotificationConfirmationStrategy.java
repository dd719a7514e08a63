/*
 * Confirmation strategy that posts the held notification with the given PendingIntent as its tap
 * action and answers false. The caller therefore stops, and the work resumes only when the user
 * taps. The notification is the only state this class holds and the only thing written to a
 * Parcel.
 */
package com.elvedex.ycwb.updater;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Confirms by a status bar notification: tapping it continues the
 * update, so confirm() itself always answers <code>false</code>.
 */
public class NotificationConfirmationStrategy implements ConfirmationStrategy {
  private static final int NOTIFICATION_ID = 1022;
  private Notification notification;

  /**
   * Reads back the single notification written by writeToParcel; the two methods must stay in
   * step.
   */
  public static final Parcelable.Creator<NotificationConfirmationStrategy> CREATOR = new Parcelable.Creator<NotificationConfirmationStrategy>() {

    @Override
    public NotificationConfirmationStrategy createFromParcel(Parcel source) {
      return new NotificationConfirmationStrategy(
          (Notification) source.readParcelable(Notification.class.getClassLoader()));
    }

    @Override
    public NotificationConfirmationStrategy[] newArray(int size) {
      return new NotificationConfirmationStrategy[size];
    }
  };

  public NotificationConfirmationStrategy(Notification notification) {
    this.notification = notification;
  }

  @Override
  public Notification getNotification() {
    return notification;
  }

  @Override
  public boolean confirm(Context ctxt, PendingIntent pi) {
    NotificationManager mgr = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
    // Sets the tap action on the held object itself, so the same Notification is changed on every
    // call.
    notification.contentIntent = pi;
    // A fixed id means a later confirmation replaces the earlier notification instead of adding
    // another one.
    mgr.notify(NOTIFICATION_ID, notification);
    return false;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(notification, flags);
  }
}
