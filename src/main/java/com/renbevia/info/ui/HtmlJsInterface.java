package com.renbevia.info.ui;

import android.webkit.JavascriptInterface;

/**
 * 网页界面的 JS 接口 "handler":网页可关闭本界面
 */
class HtmlJsInterface {

	private final HtmlActivity activity;

	HtmlJsInterface(HtmlActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void close() {
		activity.finish();
	}
}
