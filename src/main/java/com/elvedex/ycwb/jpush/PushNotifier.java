/*
 * Static wrappers that hand a PushMessage to PushDisplay, either as a dialog or as a status-bar
 * notification. No state is kept.
 */
package com.elvedex.ycwb.jpush;

import android.content.Context;

import com.renbevia.info.jpush.PushDisplay;
import com.renbevia.info.jpush.PushMessage;

/**
 * 推送消息的显示:直接显示(对话框)或通知栏通知
 */
public class PushNotifier {

	public static void showDirectly(Context context, PushMessage message) {
		PushDisplay.showDialog(context, message);
	}

	public static void showNotification(Context context, PushMessage message) {
		PushDisplay.showNotification(context, message);
	}
}
