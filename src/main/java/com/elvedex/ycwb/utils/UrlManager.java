/*
 * Turns relative paths into absolute URLs on HOST. checkUrl trims first, and buildAndEncoder hands
 * the result to Encoder.
 */
package com.elvedex.ycwb.utils;

public class UrlManager {

	public static final String HOST = "http://wap.news.example";

	/** 相对地址补全为完整的URL */
	public static String buildUrl(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// Adds the slash only when it is missing, so "a/b" and "/a/b" both become HOST + "/a/b".
		return HOST + (url.startsWith("/") ? "" : "/") + url;
	}

	/** 补全并编码URL */
	public static String buildAndEncoder(String url) {
		return Encoder.encode(buildUrl(url));
	}

	/** 保存前检查URL,去掉首尾空白并补全 */
	public static String checkUrl(String url) {
		return url == null ? null : buildUrl(url.trim());
	}
}
