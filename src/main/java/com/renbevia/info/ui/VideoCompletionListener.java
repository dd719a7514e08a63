/*
 * When playback ends, unchecks the play toggle and rewinds to the start.
 */
package com.renbevia.info.ui;

import android.media.MediaPlayer;

/**
 * 播放结束:停在开头,按钮回到"播放"
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	private final VideoPlayerActivity activity;

	VideoCompletionListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The toggle is cleared before the seek, so the controls already read "play" when the
		// position returns to 0.
		activity.playCheckBox.setChecked(false);
		activity.videoView.seekTo(0);
	}
}
