/*
 * Keeps the single image viewer's counter text up to date as pages change.
 */
package com.renbevia.info.ui;

import android.support.v4.view.ViewPager;

import com.renbevia.info.R;

/**
 * 翻页时更新 "第几张/共几张"
 */
class ImagePageListener extends ViewPager.SimpleOnPageChangeListener {

	private final ImageViewActivity activity;

	ImagePageListener(ImageViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Positions start at 0, so page index 2 out of 7 fills the format with 3 and 7.
		activity.indicatorText.setText(activity.getString(R.string.imageview_indicator, position + 1, activity.totalCount));
	}
}
