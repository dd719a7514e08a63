/*
 * Shows KB below 1 MiB and MB above it; 87347 bytes gives "85.3KB", and a missing file has length
 * 0 and shows "0.0KB".
 */
package com.renbevia.app.util;

import java.io.File;
import java.util.Locale;

/**
 * 文件大小的显示
 */
public class FileUtils {

	/** 如 "85.3KB"、"1.20MB" */
	public static String getFormattedSize(String path) {
		long size = new File(path).length();
		if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		}
		return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
	}
}
