/*
 * Subclasses implement the two callbacks. onReceive filters every broadcast and dispatches it by
 * action, passing along the extra JSON together with either the message text or the notification
 * alert.
 */
package com.renbevia.app.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renbevia.app.util.AppLogger;
import com.renbevia.info.jpush.PushState;

/**
 * JPush 广播的接收基类:自定义消息交给 onCustomMessage(附加 JSON, 消息文本),
 * 通知被打开交给 onNotificationOpened;推送暂停时(PushState)不处理。
 * JPush 以应用的包名作为广播的 category 发给应用,这里只收发给本版本(com.renbevia.info)的,
 * 与 manifest 中接收器的 category 相同
 */
public abstract class AbsJpushReceiver extends BroadcastReceiver {

	public static final String CATEGORY = "com.renbevia.info";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		AppLogger.d("jpush: " + intent.getAction());
		// The action is logged first. Broadcasts without extras, without this category, or
		// arriving while pushes are paused are then dropped.
		if (null == bundle || !intent.hasCategory(CATEGORY) || PushState.isPaused()) {
			return;
		}
		if (ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// For custom messages, the text comes from EXTRA_MESSAGE, and either string may be
			// null if the sender omitted it.
			onCustomMessage(context, bundle.getString(EXTRA_EXTRA), bundle.getString(EXTRA_MESSAGE));
		} else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Opened notifications pass the alert text as content. Any other JPush action is
			// ignored.
			onNotificationOpened(context, bundle.getString(EXTRA_EXTRA), bundle.getString(EXTRA_ALERT));
		}
	}

	protected abstract void onCustomMessage(Context context, String extras, String message);

	protected abstract void onNotificationOpened(Context context, String extras, String content);
}
