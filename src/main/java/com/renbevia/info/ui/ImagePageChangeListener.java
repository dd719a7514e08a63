/*
 * Records the selected page in pageIndex, then shows that page's caption, collapsed, through
 * ImageDescriptionLoader.showDescription.
 */
package com.renbevia.info.ui;

import android.support.v4.view.ViewPager;

/**
 * 翻页:显示这张图片的描述(收起)
 */
class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final ImageBrowseActivity activity;

	ImagePageChangeListener(ImageBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.pageIndex = position;
		ImageDescriptionLoader.showDescription(activity, position);
	}
}
