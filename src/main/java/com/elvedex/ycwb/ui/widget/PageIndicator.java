/*
 * Draws a centred row of dots, one per page, with the active dot opaque white and the rest
 * half-transparent. setDotCount resizes and resets the active dot, while setActiveDot only
 * repaints.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页圆点指示器：一排居中的小圆点，当前页为白色，其余为半透明。
 */
public class PageIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mSpacing;
	private int mDotCount;
	private int mActiveDot;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Sizes scale with screen density: at density 2 the radius is 6 px and each dot cell is 24
		// px wide.
		mRadius = 3 * density;
		mSpacing = 12 * density;
	}

	/** 设置圆点个数，当前圆点回到第一个 */
	public void setDotCount(int count) {
		mDotCount = count;
		mActiveDot = 0;
		requestLayout();
		invalidate();
	}

	public void setActiveDot(int index) {
		mActiveDot = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Gives one spacing-wide cell per dot and one cell of height. For example, 5 dots at 24 px
		// need 120 px plus padding.
		int w = (int) (mDotCount * mSpacing) + getPaddingLeft() + getPaddingRight();
		int h = (int) (mSpacing) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Centre of the first dot, ignoring padding. A 200 px view with 5 dots of 24 px starts at
		// (200-120)/2+12 = 52, then 76, 100, 124 and 148.
		float x = (getWidth() - mDotCount * mSpacing) / 2 + mSpacing / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mDotCount; i++, x += mSpacing) {
			// An index outside 0..count-1 leaves every dot dim.
			mPaint.setColor(i == mActiveDot ? 0xffffffff : 0x80ffffff);
			canvas.drawCircle(x, y, mRadius, mPaint);
		}
	}
}
