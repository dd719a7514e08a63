/*
 * On any broadcast it receives, reads the is_receive_broadcast setting, which defaults to true
 * when unset, and when it is on sends a broadcast whose action is the package name plus
 * .PushReceiver.
 */
package com.elvedex.ycwb.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Same preference file and key as NotificationReceiver, so turning the setting off
		// silences both.
		SharedPreferences sharedPreferences = context
				.getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean flag = sharedPreferences.getBoolean(
				"is_receive_broadcast", true);
		if (flag) {
			Intent push = new Intent(context.getPackageName() + ".PushReceiver");
			context.sendBroadcast(push);
		}
	}
}
