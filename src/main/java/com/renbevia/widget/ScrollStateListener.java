/*
 * Three callbacks, one for each scroll position, none taking arguments.
 */
package com.renbevia.widget;

/**
 * HorizontalTextListView 的滚动位置:到头、到尾、在中间
 */
public interface ScrollStateListener {
	void onReachStart();

	void onReachEnd();

	void onScrollMiddle();
}
