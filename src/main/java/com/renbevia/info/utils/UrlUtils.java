/*
 * Every public method delegates to formatUrl, so page, data, share and cache-key addresses are all
 * built the same way.
 */
package com.renbevia.info.utils;

import com.renbevia.app.AppConfig;

/**
 * 新闻地址:相对地址补上服务器根地址与路径前缀(AppConfig)
 */
public class UrlUtils {

	/** 网页地址 */
	public static String toPageUrl(String url) {
		return formatUrl(url);
	}

	/** 数据(JSON)地址 */
	public static String toDataUrl(String url) {
		return formatUrl(url);
	}

	/** 分享地址 */
	public static String toShareUrl(String url, boolean encode) {
		return formatUrl(url);
	}

	/** 缓存(与收藏)的键:数据地址 */
	public static String getCacheKey(String url) {
		return formatUrl(url);
	}

	public static String formatUrl(String url) {
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// A missing leading slash is added, so "news/1.html" and "/news/1.html" both become
		// baseUrl + basePath + "/news/1.html".
		return AppConfig.baseUrl + AppConfig.basePath + (url.startsWith("/") ? "" : "/") + url;
	}
}
