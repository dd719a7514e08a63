/*
 * Image file helpers: locate a cached download, read dimensions without decoding pixels, compute a
 * fitted size and write a scaled JPEG.
 */
package com.renbevia.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvedex.ycwb.io.cache.DiskLruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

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
		// DiskLruCache computes the path from the same cache directory name the image loader uses.
		// Only a file that exists there is returned.
		File file = new File(DiskLruCache.createFilePath(DiskLruCache.getDiskCacheDir(context, CACHE_NAME), url));
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** 图片文件的宽和高 */
	public static int[] getImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// If the file cannot be decoded, both sides come back as -1.
		return new int[] { options.outWidth, options.outHeight };
	}

	/** 按比例缩到长边不超过 max(不放大) */
	public static int[] fitSize(int[] size, int max) {
		int longSide = Math.max(size[0], size[1]);
		if (longSide <= max) {
			return new int[] { size[0], size[1] };
		}
		// Integer math keeps the ratio, so 4000x3000 with max 1000 gives 1000x750. Sizes already
		// within max are copied unchanged.
		return new int[] { size[0] * max / longSide, size[1] * max / longSide };
	}

	/** 把 src 缩放为 width x height,以 JPEG 质量 quality 写入 dest */
	public static File compress(String src, String dest, int width, int height, int quality) throws FileNotFoundException {
		// The full-size source is decoded before scaling. A width and height that don't match its
		// ratio will stretch the image.
		Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(src), width, height, true);
		FileOutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			try {
				// The stream is closed even if compression throws, and a failure to close is only
				// logged.
				out.close();
			} catch (IOException e) {
				AppLogger.e("compress " + dest + ": " + e);
			}
		}
		return new File(dest);
	}
}
