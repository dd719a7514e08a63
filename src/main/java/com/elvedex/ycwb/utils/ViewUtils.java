/*
 * Converts dip to pixels using the screen density; at density 2.0, 10 dip gives 20.0.
 */
package com.elvedex.ycwb.utils;

import android.content.Context;

public class ViewUtils {

	/** dip转换为像素 */
	public static float dipToPix(Context context, int dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}
}
