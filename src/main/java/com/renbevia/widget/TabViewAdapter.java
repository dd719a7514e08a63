/*
 * Implemented by the pager's adapter; position is the page index.
 */
package com.renbevia.widget;

/**
 * ScrollableTabView 所用 ViewPager 的适配器须实现:每页标签的文字
 */
public interface TabViewAdapter {
	String getTabTitle(int position);
}
