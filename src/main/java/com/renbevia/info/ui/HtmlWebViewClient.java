/*
 * Keeps link navigation inside the WebView and drives the screen's toolbar. During a load it shows
 * the progress bar and stop button; when the load ends it enables back and forward from the
 * WebView's history.
 */
package com.renbevia.info.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页界面:链接在本界面打开;载入中显示进度条与停止键,载入后按历史更新后退、前进键
 */
class HtmlWebViewClient extends WebViewClient {

	private final HtmlActivity activity;

	HtmlWebViewClient(HtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true tells the WebView that this method has handled
		// the link.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.stopButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.progressBar.setVisibility(View.GONE);
		activity.stopButton.setVisibility(View.GONE);
		// These buttons are refreshed only when a page finishes, so they reflect the history after
		// each completed load.
		activity.backButton.setEnabled(view.canGoBack());
		activity.forwardButton.setEnabled(view.canGoForward());
	}
}
