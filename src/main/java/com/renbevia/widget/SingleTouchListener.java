/*
 * Receives the MotionEvent of the tap and returns a boolean to the caller.
 */
package com.renbevia.widget;

import android.view.MotionEvent;

/**
 * NestedViewPager 的单击(按下后未滑动即抬起)回调
 */
public interface SingleTouchListener {
	boolean onSingleTouch(MotionEvent ev);
}
