/*
 * Window setup and keyboard helpers shared by activities.
 */
package com.renbevia.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.Window;
import android.view.WindowManager;

/**
 * Activity 的公共设置
 */
public class ActivityUtils {

	/**
	 * 在 onCreate 之前调用:界面不要系统标题栏(标题栏由 TitleView 提供)
	 */
	public static void beforeCreate(Activity activity) {
		// requestWindowFeature must run before content is added, otherwise Android throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 播放界面:不要标题栏,全屏,播放时屏幕常亮
	 */
	public static void initPlayerWindow(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the status bar. FLAG_KEEP_SCREEN_ON keeps the screen on while this window is
		// visible.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/** 收起软键盘 */
	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window works here, since only its window token is used.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
