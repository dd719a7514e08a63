/*
 * Converts objects to and from JSON with one shared Gson instance, which works because Gson is
 * thread-safe.
 */
package com.renbevia.app.util;

import com.google.gson.Gson;

/**
 * 对象与 JSON 文本互转
 */
public class ShareTextUtils {

	private static final Gson GSON = new Gson();

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
