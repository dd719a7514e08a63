/*
 * Formats epoch-millisecond times either as dates or as relative Chinese phrases. beforeTimes
 * falls back to the date format once 30 days have passed.
 */
package com.elvedex.ycwb.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String longToYMDHM(long time) {
		// Creates a new SimpleDateFormat on each call because that class is not thread-safe. The
		// default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	public static String longToYMDHMS(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/** 距今多久:刚刚、N分钟前、N小时前、N天前,超过一个月显示日期 */
	public static String beforeTimes(long time) {
		// Units are truncated, so a diff of 90 minutes gives "1小时前". A future time gives a
		// negative diff and therefore "刚刚".
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return longToYMDHM(time);
	}
}
