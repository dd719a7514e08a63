/*
 * Defines a parcelable hook that decides, before an APK download starts, whether the update may
 * proceed, and supplies the Notification used to ask the user.
 */
package com.elvedex.ycwb.updater;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcelable;

/**
 * Abstract definition of customizable way to confirm downloading
 * new APK.
 */
public interface ConfirmationStrategy extends Parcelable {

  /**
   * Returns the Notification used to ask for confirmation; confirm then receives a PendingIntent
   * whose text that notification shows.
   */
  public Notification getNotification();
  /**
   * Called when the SDK wants to confirmation download of new APK
   * from a developer's web site.
   * represent state of proceeding an update
   * @param ctxt application context
   * @param pi PendingIntent to describe a confirmation text which used in `Notification`
   * @return <code>true</code> if the updating action can continue else <code>false</code>
   */
  public boolean confirm(Context ctxt, PendingIntent pi);
}
