/*
 * Handles pushed messages. A custom message is parsed from the extras JSON and reported with
 * status 2. Unless a registered interceptor claims it, the message is shown as a notification
 * (showType 1, then status 3 is reported) or as a dialog (showType 2); any other showType displays
 * nothing. Opening a notification reports status 3, and each report runs as a background task.
 */
package com.renbevia.info.jpush;

import android.content.Context;
import android.text.TextUtils;

import com.renbevia.app.jpush.AbsJpushReceiver;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.task.TaskExecutor;

/**
 * 类说明：推送拦截器
 */
public class RenbeviaJpushReceiver extends AbsJpushReceiver {

	private static JpushInterceptor interceptor = null;

	@Override
	protected void onCustomMessage(Context context, String extras, String message) {
		PushMessage pushMsg = ShareTextUtils.fromJson(extras, PushMessage.class);
		// The text from extras wins, and the separate message argument is used only when that text
		// is null or empty.
		pushMsg.message = !TextUtils.isEmpty(pushMsg.message) ? pushMsg.message : message;
		reportStatus(pushMsg.id, 2);
		if (interceptor == null || !interceptor.intercept(pushMsg)) {
			int showType = pushMsg.showType;
			if (1 == showType) {
				PushDisplay.showNotification(context, pushMsg);
				reportStatus(pushMsg.id, 3);
			} else if (2 == showType) {
				PushDisplay.showDialog(context, pushMsg);
			}
		}
	}

	@Override
	protected void onNotificationOpened(Context context, String extras, String content) {
		PushMessage pushMsg = ShareTextUtils.fromJson(extras, PushMessage.class);
		reportStatus(pushMsg.id, 3);
	}

	private void reportStatus(int id, int status) {
		// 在后台线程上报消息状态
		TaskExecutor.execute(new StatusReportTask(this, id, status));
	}

}
