/*
 * Handles JPush callbacks: a custom message is parsed from JSON, reported with status 2, offered
 * to an optional static filter, and then shown directly or as a notification according to its
 * showType; opening a notification reports status 3.
 */
package com.elvedex.ycwb.jpush;

import android.content.Context;
import android.text.TextUtils;

import com.renbevia.app.jpush.AbsJpushReceiver;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.task.TaskExecutor;
import com.renbevia.info.jpush.PushMessage;

public class RenbeviaJpushReceiver extends AbsJpushReceiver {
	private static PushFilter messageFilter = null;

	@Override
	protected void onCustomMessage(Context context, String content,
			String url) {
		PushMessage message = ShareTextUtils.fromJson(content, PushMessage.class);
		// An empty message text falls back to the url passed with the push.
		message.message = TextUtils.isEmpty(message.message) ? url : message.message;
		// Status 2 is reported before the filter runs, so intercepted messages are reported too.
		reportPushStatus(message.id, 2);

		// a registered filter may consume the message
		if(null != messageFilter){
			if(messageFilter.intercept(message)){
				return;
			}
		}
		
		int showType = message.showType;
		// Direct display reports status 3 at once; showType 2 reports nothing here, and any other
		// value shows nothing.
		if(1 == showType){
			PushNotifier.showDirectly(context, message);
			reportPushStatus(message.id, 3);	
		}else if(2 == showType){
			PushNotifier.showNotification(context, message);
		}
	}

	@Override
	protected void onNotificationOpened(Context context, String content,
			String url) {
		PushMessage message = ShareTextUtils.fromJson(content, PushMessage.class);
		reportPushStatus(message.id, 3);
	}
	
	private void reportPushStatus(int pushId, int status){
		TaskExecutor.execute(new PushStatusTask(this, pushId, status));
	}
}
