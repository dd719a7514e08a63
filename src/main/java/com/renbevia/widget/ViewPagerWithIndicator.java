/*
 * Combines a ViewPager and a CirclePageIndicator in one FrameLayout, with the indicator drawn over
 * the pager at a configurable gravity and styled from theme attributes that fall back to resource
 * defaults. Page events reach this view as an OnPageChangeListener and are passed on to one
 * external listener. When circulate is set, each page selection requeues the delayed handler
 * message that startAutoScroll also queues and stopAutoScroll removes. Touches on the pager go
 * first through onTouch, which detects single taps, can stop ancestors from intercepting, and then
 * defers to an optional external touch listener.
 */
package com.renbevia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renbevia.app.R;
import com.renbevia.widget.viewpagerindicator.CirclePageIndicator;

public class ViewPagerWithIndicator extends FrameLayout implements
		OnPageChangeListener, View.OnClickListener, View.OnTouchListener {

	private ViewPager viewPager = null;

	private CirclePageIndicator indicator = null;

	/**
	 * Gravity of the indicator inside this FrameLayout; it is applied when the indicator is added.
	 */
	private int gravity = 0;

	private PagerAdapter adapter = null;

	private OnPageChangeListener pageChangeListener = null;

	/**
	 * When true, every page selection restarts the delayed handler message, so the interval counts
	 * from the latest page change.
	 */
	boolean circulate = false;

	Handler handler = null;

	/**
	 * Delay in milliseconds before a queued handler message is delivered; 4 * 1000 is four
	 * seconds.
	 */
	int scrollInterval = 4 * 1000;

	ScrollEndListener scrollEndListener = null;

	boolean autoScrollStatus = true;

	private OnTouchListener viewPagerTouchListener = null;
	private OnClickListener viewPagerClickListener = null;

	private boolean disallowIntercept = false;

	private TouchEventListener singleTouchListener = null;

	private float downX;
	private float downY;
	private int touchSlopSquared;

	/**
	 * True from ACTION_DOWN until a move goes past the touch slop; an ACTION_UP while it is still
	 * true counts as a single touch.
	 */
	private boolean clickPending = true;

	public ViewPagerWithIndicator(Context context) {
		this(context, null);
	}

	public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.vpwiViewPagerWithIndicatorStyle);
	}

	public ViewPagerWithIndicator(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		View view;
		// Load attributes
		final ViewConfiguration configuration = ViewConfiguration
				.get(context);
		final int touchSlop = configuration.getScaledTouchSlop();
		// Kept squared so onTouch can compare squared movement without a square root; a slop of 8
		// px gives 64.
		touchSlopSquared = touchSlop * touchSlop;

		final Resources res = getResources();
		final int defaultPageColor = res
				.getColor(R.color.default_circle_indicator_page_color);
		final int defaultFillColor = res
				.getColor(R.color.default_circle_indicator_fill_color);
		final int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
		final int defaultStrokeColor = res
				.getColor(R.color.default_circle_indicator_stroke_color);
		final float defaultStrokeWidth = res
				.getDimension(R.dimen.default_circle_indicator_stroke_width);
		final float defaultRadius = res
				.getDimension(R.dimen.default_circle_indicator_radius);
		final boolean defaultCentered = res
				.getBoolean(R.bool.default_circle_indicator_centered);
		final boolean defaultSnap = res
				.getBoolean(R.bool.default_circle_indicator_snap);

		// Retrieve styles attributes
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ViewPagerWithIndicatorStyle, defStyle, 0);

		// Attributes are read by index into the styleable array, and each falls back to the
		// resource default above when it is absent.
		boolean centered = a.getBoolean(3, defaultCentered);
		int orientation = a.getInt(1, defaultOrientation);
		int pageColor = a.getColor(5, defaultPageColor);
		int strokeColor = a.getColor(8, defaultStrokeColor);
		float strokeWidth = a.getDimension(9, defaultStrokeWidth);
		int fillColor = a.getColor(4, defaultFillColor);
		float radius = a.getDimension(6, defaultRadius);
		boolean snap = a.getBoolean(7, defaultSnap);
		// Without the attribute, the indicator sits in the bottom-right corner.
		gravity = a.getInt(0, Gravity.BOTTOM|Gravity.RIGHT);

		// Adding 0.5 before truncating rounds to the nearest pixel, so 7.6 px becomes 8 and 7.4 px
		// becomes 7.
		int padding = (int) (a.getDimension(14, 0) + 0.5f);
		int paddingLeft = (int) (a.getDimension(10, 0) + 0.5f);
		int paddingTop = (int) (a.getDimension(11, 0) + 0.5f);
		int paddingRight = (int) (a.getDimension(12, 0) + 0.5f);
		int paddingBottom = (int) (a.getDimension(13, 0) + 0.5f);

		// Recycle only after every value has been read, because the TypedArray must not be used
		// afterwards.
		a.recycle();


		// viewpager
		view = viewPager = new ViewPager(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The pager's own touch and click events are routed to onTouch and onClick in this class.
		view.setOnTouchListener(this);
		view.setOnClickListener(this);
		addView(view);

		// circleIndicator
		view = indicator = new CirclePageIndicator(context);
		// A nonzero uniform padding overrides all four side paddings.
		if (0 != padding) {
			paddingLeft = padding;
			paddingTop = padding;
			paddingRight = padding;
			paddingBottom = padding;
		}
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		indicator.setCentered(centered);
		indicator.setOrientation(orientation);
		indicator.setPageColor(pageColor);
		indicator.setStrokeColor(strokeColor);
		indicator.setStrokeWidth(strokeWidth);
		indicator.setFillColor(fillColor);
		indicator.setRadius(radius);
		indicator.setSnap(snap);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = gravity;
		// Added after the pager, so the FrameLayout draws the indicator on top of it.
		addView(view, layoutParams);
		// This view becomes the indicator's page change listener, and the onPage methods below
		// forward events to pageChangeListener.
		indicator.setOnPageChangeListener(this);

		// Created once here; startAutoScroll, stopAutoScroll and onPageSelected all post to it or
		// clear it.
		handler = new ScrollHandler(this);
	}

	public void setGravity(int gravity) {
		// An unchanged gravity skips the rebuild. Otherwise the indicator is re-added with fresh
		// WRAP_CONTENT params. It is removed first so that addView does not reject a child that
		// already has a parent.
		if (this.gravity != gravity) {
			this.gravity = gravity;
			LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			layoutParams.gravity = this.gravity;

			if (indicator.getParent() instanceof ViewPagerWithIndicator) {
				removeView(indicator);
			}
			addView(indicator, layoutParams);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Both children are set too, so this overrides any earlier
		// setCirclePageIndicatorVisibility call.
		viewPager.setVisibility(visibility);
		indicator.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	public void setCirclePageIndicatorVisibility(int visibility) {
		indicator.setVisibility(visibility);
	}

	public void setAdapter(PagerAdapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(PagerAdapter adapter, int initItem) {
		// Passing the adapter already in use does nothing, so the indicator is not rebound and
		// initItem is ignored.
		if (this.adapter != adapter) {
			this.adapter = adapter;
			viewPager.setAdapter(this.adapter);
			// Binds the indicator to the pager, starting at initItem.
			indicator.setViewPager(viewPager, initItem);
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * start auto scroll
	 */
	public final void startAutoScroll() {
		// Any pending message with this code is removed first, so repeated calls leave only one
		// queued, timed from the latest call.
		handler.removeMessages(65552);
		handler.sendEmptyMessageDelayed(65552,
				scrollInterval);
	}

	/**
	 * stop auto scroll
	 */
	public final void stopAutoScroll() {
		handler.removeMessages(65552);
	}

	/**
	 * set circulate status
	 * 
	 * @param circulate
	 */
	public final void setCirculate(boolean circulate) {
		this.circulate = circulate;
	}

	/**
	 * set scroll interval
	 * 
	 */
	public void setScrollInterval(int interval) {
		// Takes effect on the next message queued; a message already queued keeps its delay.
		scrollInterval = interval;
	}

	/**
	 * set scroll finish listener
	 * 
	 */
	public void setOnScrollEndListener(ScrollEndListener listener) {
		scrollEndListener = listener;
	}

	/**
	 * set scroll change listener
	 * 
	 */
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public int getViewPagerCurrentItem() {
		return viewPager.getCurrentItem();
	}

	public int getViewPagerChildCount() {
		return viewPager.getAdapter().getCount();
	}

	public boolean getAutoScrollStatus() {
		return autoScrollStatus;
	}

	public void setAutoScrollStatus(boolean status) {
		autoScrollStatus = status;
	}

	public void setOnSingleTouchListener(TouchEventListener listener) {
		singleTouchListener = listener;
	}

	public void setViewPagerCurrentItem(int item) {
		viewPager.setCurrentItem(item);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// With circulate on, this queues the message even after stopAutoScroll, restarting the
		// interval on every page change.
		if (circulate) {
			handler.removeMessages(65552);
			handler.sendEmptyMessageDelayed(65552,
					scrollInterval);
		}
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
	}

	public void setViewPagerOnTouchListener(OnTouchListener l) {
		this.viewPagerTouchListener = l;
	}

	public void setViewPagerOnClickListener(OnClickListener l) {
		this.viewPagerClickListener = l;
	}

	public void setDisallowInterceptTouchEvent(boolean disallowIntercept) {
		this.disallowIntercept = disallowIntercept;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates are averaged over all pointers, so a two-finger touch at x = 100 and x = 300
		// is treated as x = 200.
		int pointerCount = event.getPointerCount();

		float x = 0;
		float y = 0;

		for (int i = 0; i < pointerCount; i++) {
			x = x + event.getX(i);
			y = y + event.getY(i);
		}

		x = x / pointerCount;
		y = y / pointerCount;

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Asks ancestors not to intercept from the first down, so an enclosing scroll
			// container does not take the gesture from the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
			clickPending = true;
			downX = x;
			downY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			// The casts truncate before squaring, so movement is compared in whole pixels.
			int distanceX = (int) (x - downX);
			int distanceY = (int) (y - downY);
			// With a squared slop of 64, a move of (5, 5) gives 50 and stays a pending tap, while
			// (6, 6) gives 72 and cancels the tap for the rest of the gesture. Returning true
			// within the slop keeps the event from the pager's own handling and from
			// viewPagerTouchListener.
			if (distanceX * distanceX + distanceY * distanceY > touchSlopSquared) {
				clickPending = false;
			} else {
				// still within touch slop: consume the move without further handling
				return true;
			}

			break;
		case MotionEvent.ACTION_UP:
			// The single touch is reported before viewPagerTouchListener sees the same ACTION_UP.
			if (clickPending) {
				if (singleTouchListener != null){
					singleTouchListener.onSingleTouch(event);
				}
			}
			break;
		}
		// 필요에 따라서 Parent의 이벤트를 막아야 한다.
		if (disallowIntercept) {
			// The request goes to the pager itself, which as a ViewGroup passes it up to its
			// ancestors.
			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE
					|| action == MotionEvent.ACTION_UP) {
				((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
			}
		}

		// Returning false lets the ViewPager handle the event in its own onTouchEvent; an external
		// listener that returns true takes the event over.
		return viewPagerTouchListener != null ? viewPagerTouchListener.onTouch(
				v, event) : false;
	}

	@Override
	public void onClick(View v) {
		// Clicks on the pager are passed on only if a click listener was set.
		if (viewPagerClickListener != null) {
			viewPagerClickListener.onClick(v);
		}
	}

}
