/*
 * Pairs a ShareSDK platform name with its display label; isBound starts false and the constructor
 * never sets it.
 */
package com.renbevia.info.utils;

/**
 * 一个分享平台:平台名(ShareSDK 的 NAME)、显示名、是否已绑定
 */
public class SharePlatformItem {
	public String shareName;
	public String label;
	public boolean isBound;

	public SharePlatformItem(String shareName, String label) {
		this.shareName = shareName;
		this.label = label;
	}
}
