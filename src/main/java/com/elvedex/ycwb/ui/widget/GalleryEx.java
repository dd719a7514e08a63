/*
 * Gallery that turns any fling into a single D-pad step, so one swipe moves the selection by
 * exactly one item whatever its speed.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑动只翻一张的Gallery。
 */
@SuppressWarnings("deprecation")
public class GalleryEx extends Gallery {

	public GalleryEx(Context context) {
		super(context);
	}

	public GalleryEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑看下一张，向右滑看上一张
		onKeyDown(velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, null);
		// A zero horizontal velocity counts as a right swipe and selects the previous item.
		// Returning true stops the default multi-item fling.
		return true;
	}
}
