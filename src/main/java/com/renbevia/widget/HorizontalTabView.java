/*
 * A horizontal scroll view that can act as a ViewPager page-change listener. All three page
 * callbacks have empty bodies, so attaching it reacts to no page change.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向Tab切换视图
 * */
public class HorizontalTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager = null;
	private final Paint paint = new Paint();

	/**
	 * The shorter constructors delegate with null attributes and defStyle 0.
	 */
	public HorizontalTabView(Context context) {
		this(context, null);
	}

	public HorizontalTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

}
