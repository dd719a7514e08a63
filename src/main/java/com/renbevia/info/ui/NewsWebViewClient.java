/*
 * Hides the article screen's loading layout each time the WebView reports a finished page,
 * including later navigations, when it is already hidden.
 */
package com.renbevia.info.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 正文网页:页面载入完成后隐藏加载中
 */
class NewsWebViewClient extends WebViewClient {

	private final NewsBodyNormalActivity activity;

	NewsWebViewClient(NewsBodyNormalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.loadingLayout.setVisibility(View.GONE);
	}
}
