/*
 * Video gestures: a confirmed single tap toggles the controls, and a double tap switches between
 * FULL_SCREEN and ADJUST_SCREEN.
 */
package com.renbevia.info.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 单击显示/隐藏控制条,双击在适应屏幕与全屏间切换
 */
class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final VideoPlayerActivity activity;

	PlayerGestureListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		activity.toggleControls();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// Until the video reports a positive width and height, a double tap is ignored and returns
		// false, so no screen mode is set without a real size.
		if (activity.videoView.getVideoWidth() <= 0 || activity.videoView.getVideoHeight() <= 0) {
			return false;
		}
		activity.setScreenMode(ScreenMode.FULL_SCREEN == activity.screenMode ? ScreenMode.ADJUST_SCREEN : ScreenMode.FULL_SCREEN);
		return true;
	}
}
