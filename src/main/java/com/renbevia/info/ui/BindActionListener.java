/*
 * Handles a ShareSDK authorization result for one row of the account screen. On success it marks
 * that SharePlatformItem as bound and refreshes the screen's adapter; errors and cancellations are
 * only logged.
 */
package com.renbevia.info.ui;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.renbevia.app.util.AppLogger;
import com.renbevia.info.utils.SharePlatformItem;

import java.util.HashMap;

/**
 * 绑定(授权)的结果:成功后该行显示已绑定;回调可能来自其他线程,列表在UI线程刷新
 */
public class BindActionListener implements PlatformActionListener {

	private final AccountSnsActivity activity;
	private final SharePlatformItem item;

	public BindActionListener(AccountSnsActivity activity, SharePlatformItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Both the flag change and the refresh run on the UI thread, so the adapter never sees the
		// item change from the thread that delivers the callback.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				item.isBound = true;
				activity.adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		AppLogger.e("bind " + platform.getName() + ": " + t);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		AppLogger.debug("bind cancelled: " + platform.getName());
	}
}
