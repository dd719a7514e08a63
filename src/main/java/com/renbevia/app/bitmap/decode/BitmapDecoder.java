/*
 * Decodes an image file downscaled by a power-of-two sample size.
 */
package com.renbevia.app.bitmap.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标大小缩小解码图片文件
 */
public class BitmapDecoder {

	public static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass reads only the bounds into options, without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least the target. For example,
		// 4000x3000 with a 1000x1000 target stops at sample 2 because 3000/4 is 750, and it
		// decodes to 2000x1500.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
