/*
 * Reports whether the platform API level is at least Honeycomb and reads the app's versionName.
 */
package com.renbevia.app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 系统版本与程序版本
 */
public class SystemUtils {

	public static boolean hasHoneycomb() {
		// True on API level 11 or later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * 程序的 versionName,取不到时为空串
	 */
	public static String getVersionName(Context context) {
		try {
			// Looks up the app's own package with flags 0, so only basic package info is loaded.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			AppLogger.e("getVersionName: " + e);
			return "";
		}
	}
}
