/*
 * Forwards the command Intent carried in the broadcast's EXTRA_COMMAND extra to
 * WakefulIntentService, which holds a wake lock while that work runs.
 */
package com.elvedex.ycwb.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class WakefulReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent cmd = intent.getParcelableExtra(UpdateRequest.EXTRA_COMMAND);

    WakefulIntentService.sendWakefulWork(context, cmd);
  }
}
