/*
 * Seeks the player while the user drags the progress bar, and pauses the auto-hiding of the
 * controls for the whole drag, resuming it on release.
 */
package com.renbevia.info.ui;

import android.widget.SeekBar;

/**
 * 拖动进度条定位
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final VideoPlayerActivity activity;

	ProgressSeekListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress is in milliseconds because the bar's max is the duration. Calls to setProgress
		// from code arrive with fromUser false, so only a user drag seeks.
		if (fromUser) {
			activity.videoView.seekTo(progress);
			activity.timeText.setText(activity.formatProgress(progress, activity.videoView.getDuration()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.cancelHide();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.scheduleHide();
	}
}
