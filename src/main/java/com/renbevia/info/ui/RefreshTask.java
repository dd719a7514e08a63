/*
 * After a delay, checks the scroll state: hides the bars once the page is scrolled down, and shows
 * them at the bottom.
 */
package com.renbevia.info.ui;

/**
 * 延时检查:已下滚则隐藏菜单,滚到底部则显示(由 scheduleTask 在UI线程执行)
 */
class RefreshTask implements Runnable {

	private final NewsBodyNormalActivity activity;

	RefreshTask(NewsBodyNormalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.scrollY > 0) {
			activity.hideBars();
		}
		// This is not an else. At the bottom with scrollY above zero, the bars are hidden and then
		// shown again.
		if (activity.bottomOffset == 0) {
			activity.showBars();
		}
	}
}
