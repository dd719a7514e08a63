/*
 * Callback to the host of the sort screen when it closes because there is nothing to sort.
 */
package com.renbevia.info.ui.fragment;

/**
 * 频道排序界面的宿主:排序界面无可排序的频道而关闭时回调
 */
public interface ChannelSortListener {
	void onSortDismissed();
}
