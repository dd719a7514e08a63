/*
 * Downloads images over HTTP into memory. save writes those bytes to a file; display decodes them
 * in the background and sets them on an ImageView. Both go through fetch, so any failure there
 * yields null and they stop.
 */
package com.renbevia.info.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.task.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片:取回字节、显示到 ImageView、保存为文件
 */
public class ImageDownloader {

	/** 取回图片的字节,失败时为 null */
	public static byte[] fetch(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows 20 s to connect and 30 s per read, so a stalled server ends in the
			// IOException branch instead of blocking the task indefinitely.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Reads in 4 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				// Closed in finally, so the stream is released even when a read fails.
				in.close();
			}
		} catch (IOException e) {
			AppLogger.e("image " + url + ": " + e);
			return null;
		}
	}

	/** 取回图片并存为 path,成功时返回 true */
	public static boolean save(String url, String path) {
		byte[] data = fetch(url);
		if (null == data) {
			return false;
		}
		try {
			// Replaces any existing file at path. A missing parent directory ends in the
			// IOException branch and returns false.
			FileOutputStream out = new FileOutputStream(new File(path));
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			AppLogger.e("save " + path + ": " + e);
			return false;
		}
	}

	/** 在后台取回图片后显示 */
	public static void display(final String url, final ImageView view) {
		TaskExecutor.execute(new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				byte[] data = fetch(url);
				// decodeByteArray returns null for bytes that are not an image, which leaves the
				// view unchanged.
				return null == data ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (null != bitmap) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}
}
