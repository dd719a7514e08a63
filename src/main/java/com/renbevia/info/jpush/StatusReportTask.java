/*
 * Reports a push message's status to the server with a GET request on a worker thread, and logs
 * the reply.
 */
package com.renbevia.info.jpush;

import android.os.AsyncTask;

import com.elvedex.ycwb.net.HttpFetcher;
import com.renbevia.app.util.AppLogger;
import com.renbevia.info.utils.UrlUtils;

/**
 * 向服务器上报推送消息的状态(2 已收到,3 已显示/已打开)
 */
public class StatusReportTask extends AsyncTask<Void, Void, String> {

	public static final String PATH = "push/status.do";

	private final int id;
	private final int status;

	public StatusReportTask(Object receiver, int id, int status) {
		this.id = id;
		this.status = status;
	}

	@Override
	protected String doInBackground(Void... params) {
		// For example, id 12 with status 2 requests the data URL for push/status.do followed by
		// ?id=12&status=2.
		String result = HttpFetcher.executeGet(UrlUtils.toDataUrl(PATH) + "?id=" + id + "&status=" + status);
		AppLogger.d("push status " + id + "/" + status + ": " + result);
		return result;
	}
}
