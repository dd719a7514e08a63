package com.renbevia.app.util;

import android.content.Context;

import com.elvedex.ycwb.io.cache.DiskLruCache;

import java.io.File;

/**
 * 图片路径
 */
public class ImageUtils {

	/** 应用图片磁盘缓存的目录名(MaxTApplication.getImageWorker) */
	private static final String CACHE_NAME = "thumbs";

	/**
	 * 网络图片在本地磁盘缓存中的文件路径,没有缓存时为 null
	 */
	public static String getImagePath(Context context, String url) {
		if (url == null) {
			return null;
		}
		File file = new File(DiskLruCache.createFilePath(DiskLruCache.getDiskCacheDir(context, CACHE_NAME), url));
		return file.exists() ? file.getAbsolutePath() : null;
	}
}
