/*
 * Wraps findViewById with an unchecked cast to the type the caller expects, and can attach a click
 * listener in the same step and return the view.
 */
package com.renbevia.app.util;

import android.app.Activity;
import android.view.View;

/**
 * 查找控件与绑定点击
 */
public class ViewUtils {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(Activity activity, int id) {
		// The cast is unchecked, so a wrong target type shows up as a ClassCastException where the
		// result is assigned, not here.
		return (T) activity.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	/**
	 * 给控件设置点击监听,返回该控件
	 */
	public static <T extends View> T bindClick(Activity activity, int id, View.OnClickListener listener) {
		T view = findView(activity, id);
		view.setOnClickListener(listener);
		return view;
	}
}
