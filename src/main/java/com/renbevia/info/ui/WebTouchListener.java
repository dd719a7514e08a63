/*
 * Watches touches on the article body and, on each finger lift, asks the activity for a delayed
 * check of the scroll position.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * 正文的触摸:手指抬起后延时检查滚动位置,下滚则隐藏标题栏与底部菜单
 */
class WebTouchListener implements View.OnTouchListener {

	private final NewsBodyNormalActivity activity;

	WebTouchListener(Context context, NewsBodyNormalActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the lift triggers the check. Down and move events pass through without any effect
		// here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			activity.postDelayedRefresh();
		}
		// 触摸仍交给网页滚动
		return false;
	}
}
