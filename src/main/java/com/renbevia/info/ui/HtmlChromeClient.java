/*
 * Passes the WebView's load progress, from 0 to 100, to the activity's progress bar;
 * HtmlWebViewClient shows and hides the bar.
 */
package com.renbevia.info.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页界面:载入进度显示在进度条上
 */
class HtmlChromeClient extends WebChromeClient {

	private final HtmlActivity activity;

	HtmlChromeClient(HtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
	}
}
