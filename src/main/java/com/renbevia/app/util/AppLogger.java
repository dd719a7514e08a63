/*
 * Static wrapper over android.util.Log with one fixed tag. init switches the info and debug output
 * on or off.
 */
package com.renbevia.app.util;

import android.util.Log;

/**
 * 日志输出,LOG_MODE 为 false 时只输出错误
 */
public class AppLogger {

	private static final String TAG = "renbevia";

	private static boolean enabled = true;

	public static void init(boolean logMode) {
		enabled = logMode;
	}

	public static void log(String msg) {
		if (enabled) {
			Log.i(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (enabled) {
			Log.d(TAG, msg);
		}
	}

	public static void debug(String msg) {
		d(msg);
	}

	public static void info(String msg) {
		if (enabled) {
			Log.i(TAG, msg);
		}
	}

	public static void warn(String msg) {
		// warn and e ignore the switch and always log.
		Log.w(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
