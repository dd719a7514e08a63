/*
 * Gesture callbacks for the gallery. A confirmed single tap shows or hides the title and bottom
 * bar together; a double tap expands or collapses the caption.
 */
package com.renbevia.info.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 单击显示/隐藏标题栏与描述,双击展开/收起描述
 */
class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ImageBrowseActivity activity;

	ImageGestureListener(ImageBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The bottom bar's current visibility decides the new state for both views, so they end up
		// the same even if the title was changed somewhere else.
		int visibility = View.VISIBLE == activity.bottomLayout.getVisibility() ? View.GONE : View.VISIBLE;
		activity.titleView.setVisibility(visibility);
		activity.bottomLayout.setVisibility(visibility);
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		activity.setDescriptionExpanded(!activity.descriptionExpanded);
		return true;
	}
}
