package com.renbevia.app;

/**
 * 程序的全局配置:服务器地址由 AppContext.getBaseUrl() 在启动时写入
 */
public class AppConfig {
	/** 服务器根地址 */
	public static String baseUrl = "";
	/** 服务器上的路径前缀 */
	public static String basePath = "";
	/** 版本检查地址(与主版本的版本检查同一地址) */
	public static String updateUrl = "http://api.example/app/indexupdate.do";
}
