/*
 * Shows short toasts from a resource id or a text, always through the application instance, so a
 * caller needs no Activity.
 */
package com.renbevia.app.util;

import android.widget.Toast;

import com.renbevia.app.AppContext;

/**
 * 提示
 */
public class ToastUtils {

	public static void show(int resId) {
		Toast.makeText(AppContext.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(String text) {
		Toast.makeText(AppContext.getInstance(), text, Toast.LENGTH_SHORT).show();
	}
}
