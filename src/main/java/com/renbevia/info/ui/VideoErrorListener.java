/*
 * On a playback error, closes the loading dialog and shows a toast saying the video cannot play.
 */
package com.renbevia.info.ui;

import android.media.MediaPlayer;

import com.renbevia.app.util.ToastUtils;

/**
 * 视频无法播放:提示并关闭加载框
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {

	private final VideoPlayerActivity activity;

	VideoErrorListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		activity.progressDialog.dismiss();
		ToastUtils.show("视频无法播放");
		// Returning true marks the error as handled, so MediaPlayer does not also call its
		// completion listener.
		return true;
	}
}
