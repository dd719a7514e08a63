/*
 * Passes every touch to the activity's gesture detector.
 */
package com.renbevia.info.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * 图片上的触摸交给手势识别,翻页照常
 */
class ImageTouchListener implements View.OnTouchListener {

	private final ImageBrowseActivity activity;

	ImageTouchListener(ImageBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.gestureDetector.onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the pager still gets it and can swipe.
		return false;
	}
}
