/*
 * Receives the new and the previous horizontal and vertical scroll offsets.
 */
package com.renbevia.widget;

/**
 * ScrollWebView 的滚动回调
 */
public interface ScrollListener {
	void onScrollChanged(int l, int t, int oldl, int oldt);
}
