/*
 * Holds mutable global server settings and resolves storage locations through MaxTFileDirectory.
 */
package com.renbevia.app;

import com.elvedex.ycwb.utils.MaxTFileDirectory;

import java.io.File;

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

	/** 图片保存目录(与主版本的图片目录相同) */
	public static File getImageDir() {
		return MaxTFileDirectory.getImagesDirectory();
	}

	/** 程序的存储根目录 */
	public static String getStoragePath() {
		// Returns the root directory as an absolute path string, not as a File.
		return MaxTFileDirectory.getRootDirectory().getAbsolutePath();
	}
}
