package com.renbevia.app;

/**
 * 框架用到的地址常量
 */
public class UrlConstants {

	/** 网页界面写入登录令牌 cookie 的地址:程序的服务器根地址(AppConfig.baseUrl,程序启动时写入) */
	public static final String COOKIE_DOMAIN = AppConfig.baseUrl;
}
