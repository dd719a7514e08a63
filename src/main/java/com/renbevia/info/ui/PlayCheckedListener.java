/*
 * Turns the play toggle's checked state into start or pause on the video view.
 */
package com.renbevia.info.ui;

import android.widget.CompoundButton;

/**
 * 播放/暂停
 */
class PlayCheckedListener implements CompoundButton.OnCheckedChangeListener {

	private final VideoPlayerActivity activity;

	PlayCheckedListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			activity.videoView.start();
		} else {
			activity.videoView.pause();
		}
		// Runs for both play and pause, so every press of the toggle calls the activity's
		// scheduleHide.
		activity.scheduleHide();
	}
}
