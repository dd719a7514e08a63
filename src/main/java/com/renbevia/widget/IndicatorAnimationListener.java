/*
 * Holds the list view to invalidate, so its next draw shows the indicator at its final place;
 * start and repeat events do nothing.
 */
package com.renbevia.widget;

import android.view.animation.Animation;

/**
 * 指示条移动结束后重绘列表
 */
public class IndicatorAnimationListener implements Animation.AnimationListener {

	private final HorizontalTextListView listView;

	public IndicatorAnimationListener(HorizontalTextListView listView) {
		this.listView = listView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		listView.invalidate();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
