/*
 * A message handler on the main thread for the video screen. One message toggles the controls; the
 * other updates the progress bar and time text and then schedules itself again.
 */
package com.renbevia.info.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 播放界面的消息:4098 隐藏控制条,4097 每秒刷新进度
 */
class ControlsHandler extends Handler {

	static final int MSG_PROGRESS = 4097;
	static final int MSG_HIDE = 4098;

	private final VideoPlayerActivity activity;

	ControlsHandler(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (MSG_HIDE == msg.what) {
			activity.toggleControls();
		} else if (MSG_PROGRESS == msg.what && !activity.isFinishing()) {
			int position = activity.videoView.getCurrentPosition();
			activity.progressBar.setProgress(position);
			activity.timeText.setText(activity.formatProgress(position, activity.videoView.getDuration()));
			sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
		}
	}
}
