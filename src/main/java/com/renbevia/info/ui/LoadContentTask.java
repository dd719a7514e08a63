/*
 * Requests the news body for a URL on a worker thread. On the UI thread it stores the body on the
 * activity and then either renders it or switches the loading layout to its failure view.
 */
package com.renbevia.info.ui;

import android.view.View;

import com.elvedex.ycwb.ui.JsonReqName;
import com.elvedex.ycwb.ui.NewsDataRequest;
import com.elvedex.ycwb.ui.VSNetworkException;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.task.Task;
import com.renbevia.info.bean.NewsBodyNormal;

/**
 * 读取正文数据;成功则显示正文,失败则显示加载失败(点击重试)
 */
class LoadContentTask extends Task<NewsBodyNormal> {

	private final NewsBodyNormalActivity activity;
	private final String url;

	LoadContentTask(NewsBodyNormalActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	protected NewsBodyNormal doInBackground(Void... params) {
		try {
			// Only VSNetworkException is caught here; it becomes null, and onPostExecute treats
			// that like a body without content.
			return NewsDataRequest.request(activity, url, JsonReqName.newsbody, NewsBodyNormal.class);
		} catch (VSNetworkException e) {
			AppLogger.e("load content: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(NewsBodyNormal body) {
		// newsBody is set even when the result is null, so it always holds the latest attempt.
		activity.newsBody = body;
		if (body != null && body.content != null) {
			activity.renderBody(body);
		} else {
			// The first child is hidden and the second shown, so the loading layout must keep that
			// child order.
			activity.loadingLayout.getChildAt(0).setVisibility(View.GONE);
			activity.loadingLayout.getChildAt(1).setVisibility(View.VISIBLE);
		}
	}
}
