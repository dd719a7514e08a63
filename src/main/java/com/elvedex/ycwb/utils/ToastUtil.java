/*
 * Shows short or long toasts from a string or a string resource. It always goes through the
 * application context, so no activity has to be passed or kept.
 */
package com.elvedex.ycwb.utils;

import android.widget.Toast;

import com.elvedex.ycwb.MaxTApplication;

public class ToastUtil {

	public static void showShortTimeMsg(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showShortTimeMsg(int resId) {
		show(MaxTApplication.getInstance().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showLongTimeMsg(String msg) {
		show(msg, Toast.LENGTH_LONG);
	}

	public static void showLongTimeMsg(int resId) {
		show(MaxTApplication.getInstance().getString(resId), Toast.LENGTH_LONG);
	}

	private static void show(String msg, int duration) {
		// Toast.makeText needs a thread with a Looper, normally the main thread.
		Toast.makeText(MaxTApplication.getInstance(), msg, duration).show();
	}
}
