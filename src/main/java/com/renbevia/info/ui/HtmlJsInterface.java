/*
 * Offers close to page scripts. The screen closes only when the current page's host is missing or
 * equals the host of AppConfig.baseUrl.
 */
package com.renbevia.info.ui;

import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.renbevia.app.AppConfig;

/**
 * 网页界面的 JS 接口 "handler":本程序的网页(程序给出的内容或程序服务器上的网页)可关闭本界面
 */
class HtmlJsInterface {

	private final HtmlActivity activity;

	HtmlJsInterface(HtmlActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void close() {
		// 在 JavaBridge 线程调用:到界面线程看当前网页,别处的网页不能关闭本界面
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// String.valueOf turns a null URL into "null", which parses with no host, so that
				// case also closes the screen.
				String host = Uri.parse(String.valueOf(activity.webView.getUrl())).getHost();
				if (null == host || host.equals(Uri.parse(AppConfig.baseUrl).getHost())) {
					activity.finish();
				}
			}
		});
	}
}
