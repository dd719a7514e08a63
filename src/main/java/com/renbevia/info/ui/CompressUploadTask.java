/*
 * Runs the activity's compressImage on a worker thread with the given recompress flag and starting
 * quality. Back on the UI thread it closes the progress dialog and then either returns the result
 * or shows a failure toast.
 */
package com.renbevia.info.ui;

import android.os.AsyncTask;

import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ToastUtils;

/**
 * 压缩后上传:缩到 1280 像素以内,质量从 90 起每次降 3,直到不超过 100KB(最低 30),返回压缩后的文件
 */
class CompressUploadTask extends AsyncTask<Void, Void, Boolean> {

	final ImageOptionActivity activity;
	final boolean recompress;
	final int quality;

	CompressUploadTask(ImageOptionActivity activity) {
		// By default recompression is on and the starting quality is 90.
		this(activity, true, 90);
	}

	CompressUploadTask(ImageOptionActivity activity, boolean recompress, int quality) {
		this.activity = activity;
		this.recompress = recompress;
		this.quality = quality;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			activity.compressImage(recompress, quality);
			return true;
		} catch (Exception e) {
			AppLogger.e("compress image: " + e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		activity.progressDialog.dismiss();
		if (ok) {
			activity.returnResult();
		} else {
			ToastUtils.show("图片处理失败");
		}
	}
}
