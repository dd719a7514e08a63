/*
 * Positive button of the unbind dialog: removes the platform's stored account and redraws the row
 * as unbound.
 */
package com.renbevia.info.ui;

import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;

import com.renbevia.info.utils.SharePlatformItem;

/**
 * 确认解除绑定:清除平台的授权,该行显示未绑定
 */
public class UnbindListener implements DialogInterface.OnClickListener {

	private final AccountSnsActivity activity;
	private final Platform platform;
	private final SharePlatformItem item;

	public UnbindListener(AccountSnsActivity activity, Platform platform, SharePlatformItem item) {
		this.activity = activity;
		this.platform = platform;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		platform.removeAccount();
		// The row is drawn from this flag, so it must change before notifyDataSetChanged for the
		// list to show "unbound".
		item.isBound = false;
		activity.adapter.notifyDataSetChanged();
		dialog.dismiss();
	}
}
