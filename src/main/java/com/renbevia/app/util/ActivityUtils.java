package com.renbevia.app.util;

import android.app.Activity;
import android.view.Window;

/**
 * Activity 的公共设置
 */
public class ActivityUtils {

	/**
	 * 在 onCreate 之前调用:界面不要系统标题栏(标题栏由 TitleView 提供)
	 */
	public static void beforeCreate(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
