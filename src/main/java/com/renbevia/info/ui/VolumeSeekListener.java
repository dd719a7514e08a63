/*
 * Sets the music stream volume as the user drags the volume bar, holding off the auto-hide of the
 * controls during the drag.
 */
package com.renbevia.info.ui;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * 音量
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

	private final VideoPlayerActivity activity;

	VolumeSeekListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Progress is used directly as the stream volume index. Flags 0 keeps the system
			// volume panel from appearing.
			activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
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
