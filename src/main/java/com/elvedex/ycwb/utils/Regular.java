/*
 * Validates email addresses and phone numbers with two precompiled patterns; null input is never
 * valid.
 */
package com.elvedex.ycwb.utils;

import java.util.regex.Pattern;

public class Regular {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Matches either 11 digits starting with 1, or a 0 followed by two or three digits, an
	 * optional hyphen and 7 or 8 digits, e.g. 010-12345678.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$|^0\\d{2,3}-?\\d{7,8}$");

	/** 是否合法的邮箱地址 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/** 是否合法的手机或固定电话号码 */
	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}
}
