/*
 * Downloads one gallery picture to the given path on a worker thread, then reports the outcome
 * with a toast on the UI thread.
 */
package com.renbevia.info.ui;

import android.os.AsyncTask;

import com.renbevia.app.util.ToastUtils;
import com.renbevia.info.bean.ImageDetailList;
import com.renbevia.info.utils.ImageDownloader;
import com.renbevia.info.utils.UrlUtils;

/**
 * 把一张图片下载到图片目录
 */
class ImageSaveTask extends AsyncTask<Void, Void, Boolean> {

	private final ImageDetailList.ImageDetail detail;
	private final String path;

	ImageSaveTask(ImageBrowseActivity activity, ImageDetailList.ImageDetail detail, String path) {
		this.detail = detail;
		this.path = path;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return ImageDownloader.save(UrlUtils.formatUrl(detail.pic), path);
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// The result comes straight from ImageDownloader.save; only on success does the toast name
		// the path.
		ToastUtils.show(ok ? "图片已保存到 " + path : "图片下载失败");
	}
}
