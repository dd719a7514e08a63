/*
 * Clears both local caches in one call and reports success as a boolean.
 */
package com.elvedex.ycwb.ui;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.ImageCache;
import com.elvedex.ycwb.utils.FileCache;

/**
 * 清除本地缓存:图片缓存与文件缓存
 */
public class ClearTools {
	private static final String TAG = "ClearTools";

	/**
	 * 清除成功时返回 true
	 */
	public static boolean clearAll() {
		// Runs in order: if the image cache throws, the file cache is not cleared and false is
		// returned. A missing image cache is skipped.
		try {
			ImageCache cache = MaxTApplication.getInstance().getImageWorker().getImageCache();
			if (cache != null) {
				cache.clearCaches();
			}
			FileCache.clearCache();
			return true;
		} catch (RuntimeException e) {
			L.e(TAG, "clearAll", e);
			return false;
		}
	}
}
