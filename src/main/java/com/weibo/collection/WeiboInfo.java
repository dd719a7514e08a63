/*
 * Fixed once built: the constructor sets both values and there are only getters.
 */
package com.weibo.collection;

/**
 * 微博客户端开发者信息(应用的 App Key 与授权回调地址)
 */
public class WeiboInfo {

	private String clientId;

	private String redirectUrl;

	public WeiboInfo(String clientId, String redirectUrl) {
		this.clientId = clientId;
		this.redirectUrl = redirectUrl;
	}

	public String getClientId() {
		return clientId;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}
}
