/*
 * Hands any download link on the page to another app through an ACTION_VIEW intent; the MIME type,
 * size and other arguments are not used.
 */
package com.renbevia.info.ui;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页界面:网页中的下载交给系统(浏览器或下载程序)
 */
class HtmlDownloadListener implements DownloadListener {

	private final HtmlActivity activity;

	HtmlDownloadListener(HtmlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// startActivity throws ActivityNotFoundException if no app handles the link.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
