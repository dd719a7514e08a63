/*
 * Runs once the player is ready: the bar's max becomes the duration in milliseconds, the time text
 * starts from zero, and the play toggle is checked.
 */
package com.renbevia.info.ui;

import android.media.MediaPlayer;

/**
 * 视频准备好:关闭加载框,设好进度条并开始播放
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	private final VideoPlayerActivity activity;

	VideoPreparedListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		activity.progressDialog.dismiss();
		int duration = activity.videoView.getDuration();
		activity.progressBar.setMax(duration);
		activity.timeText.setText(activity.formatProgress(0, duration));
		activity.playCheckBox.setChecked(true);
		// MSG_PROGRESS is sent only after setMax, so ControlsHandler's progress updates are
		// measured against the real duration.
		activity.hideHandler.sendEmptyMessage(ControlsHandler.MSG_PROGRESS);
	}
}
