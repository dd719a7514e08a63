/*
 * Turns the keep-alive heartbeat on and off by screen state. Screen off marks the device dormant
 * and schedules a repeating wake-up alarm aimed at HeartActionBroadCastReceiver; screen on clears
 * the flag and cancels that alarm. The shared Dormant flag tells the heartbeat receiver to take a
 * wake lock.
 */
package com.elvedex.ycwb.androidpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvedex.ycwb.debug.L;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.custom.Dormant;

public class ScreenReceiver extends BroadcastReceiver {

	private final String TAG = L.makeLogTag(getClass());

	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
			
			// 开屏
			
			unRegisterAlarmManager(context); // 解注册 心跳
		} else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
			// 暗屏
			
			registerAlarmManager(context); // 注册 心跳
		}
	}

	public void registerAlarmManager(Context context) {
		
		L.i(TAG, "registerAlarmManager");
		
		Dormant.isDormant = true; // 休眠状态
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(); 
		
		intent.setClass(context, HeartActionBroadCastReceiver.class);
		
		// Request code 0 and the same explicit component let the unregister method build a
		// matching PendingIntent for cancel.
		PendingIntent startIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The first alarm is due now, then it repeats at the keep-alive interval.
        long systemTime = System.currentTimeMillis();

		// RTC_WAKEUP在指定的时刻，唤醒设备cpu执行 pendingintent指向的广播接收器 如果设备已关闭，会唤醒cpu

		// 它不是精确执行,系统将会根据当前情况，调整alarm的启动时间，从而减少了电池消耗。
		
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, systemTime, SmackConfiguration.getKeepAliveInterval(), startIntent);
	}

	public void unRegisterAlarmManager(Context context) {
		L.i(TAG, "unRegisterAlarmManager");
		Dormant.isDormant = false;
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setClass(context, HeartActionBroadCastReceiver.class);
		PendingIntent startIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Removes the repeating alarm whose intent matches the one set on screen off.
		am.cancel(startIntent);
	}

}
