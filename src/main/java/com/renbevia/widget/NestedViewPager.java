/*
 * Tells taps from swipes on its own. onInterceptTouchEvent claims every touch, so child views
 * never receive touches directly. A down stops the parent from intercepting and marks a possible
 * tap. Moves past the slop cancel the tap and go to the ViewPager, while a move that is mostly
 * vertical lets the parent take over. An up that is still a tap goes to the SingleTouchListener
 * instead of the pager.
 */
package com.renbevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 此控制用来嵌套ViewPager在ScrollView等可滚动控件中使用，处理滑动冲突
 * 使用时，Parent控件需要拦截onInterceptTouchEvent,在down事件中，取消对事件的拦截
 * 此ViewPager本身支持正常滚动控制,可以通过set单击事件监听，来处理对Parent的点击事件
 * */
public class NestedViewPager extends ViewPager {
	private float lastX, lastY;
	private boolean tapping = true;
	private SingleTouchListener singleTouchListener;
	private int touchSlop;

	public NestedViewPager(Context context) {
		super(context);
		init(context);
	}

	public NestedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		// The slop is stored squared so it can be compared with dx*dx + dy*dy without a square
		// root. For example, slop 8 gives 64, and a move of (5, 5) gives 50, which still counts as
		// a tap.
		this.touchSlop = touchSlop * touchSlop;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	/**
	 * 事件处理返回:
	 * 在down事件中置Tapping为True,标志可处理Tap事件,在up事件中若仍为Tapping则派发给SingleTouchListener
	 * 在Move事件中判断是否用户在滑动,如果是用户的滑动,将事件交给Super处理
	 * */
	@Override
	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent ev) {
		int pointerCount = ev.getPointerCount();
		// Compute the average position of all pointers.
		float x = 0, y = 0;
		for (int i = 0; i < pointerCount; i++) {
			x += ev.getX(i);
			y += ev.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			tapping = true;
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (tapping)
				return dispatchSingleTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// 利用勾股定理 计算是否已经超过了touch屏幕的宽度变化缓冲,若超出则认为是用户在滚动
			int dx = (int) (x - lastX), dy = (int) (y - lastY);
			// 横向滑动不让 Parent 拦截;竖向滑动交给 Parent 滚动
			getParent().requestDisallowInterceptTouchEvent(Math.abs(dx) >= Math.abs(dy));
			// dx and dy are measured from the down point, because lastX and lastY are set only on
			// down.
			if (dx * dx + dy * dy > touchSlop) {
				tapping = false;
				break;
			} else {
				// Small moves are consumed here so the pager does not start dragging.
				return true;
			}
		}
		boolean wasConsumed = false;
		try {
			// An exception from the pager's own handling is treated as not consumed.
			wasConsumed = super.onTouchEvent(ev);
		} catch (Exception e) {
		}
		return wasConsumed;
	}

	public boolean dispatchSingleTouch(MotionEvent ev) {

		if (singleTouchListener != null)
			return singleTouchListener.onSingleTouch(ev);
		return false;
	}

	public void setOnSingleTouchListener(SingleTouchListener singleTouchListener) {
		this.singleTouchListener = singleTouchListener;
	}
}
