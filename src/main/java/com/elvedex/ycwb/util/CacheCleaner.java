/*
 * Opens the system app-details screen for this package.
 */
package com.elvedex.ycwb.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 打开系统中本程序的应用信息页(可在其中清除程序数据与缓存)
 */
public class CacheCleaner {

	public static void open(Context context) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		// Required when the context is not an Activity, such as the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
