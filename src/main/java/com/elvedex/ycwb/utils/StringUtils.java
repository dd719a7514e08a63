/*
 * Treats ASCII and the halfwidth forms in U+FF61..U+FF9F as single-width characters.
 */
package com.elvedex.ycwb.utils;

public class StringUtils {

	/** 是否半角字符 */
	public static boolean isDbcCase(char c) {
		return c < 128 || (c >= 0xff61 && c <= 0xff9f);
	}
}
