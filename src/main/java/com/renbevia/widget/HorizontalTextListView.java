/*
 * Shows a row of text tabs with a sliding indicator. A FrameLayout inside the scroll view stacks
 * the indicator view over tabContainer, which holds one TextView per string from setList.
 * scrollToPosition is the central step: it recolors tabs, scrolls the strip, animates the
 * indicator from selectedPosition to the new index, then stores that index. When linked to a
 * ViewPager, page selection drives scrollToPosition and each page callback is forwarded to
 * viewPagerChangeListener. A tab click notifies itemClickListener and moves the pager. A
 * ScrollStateListener, when set, hears whether the strip is at its start, end or middle.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 横向的文字列表
 */
public class HorizontalTextListView extends HorizontalScrollView implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private Integer textResId;
	private FrameLayout container;
	LinearLayout tabContainer;
	private View indicator;
	private Animation.AnimationListener selectedAnimationListener;
	private List<String> items;
	private ItemClickListener itemClickListener;
	private int textColor = 0;
	private int tabPadding = 0;
	int selectedPosition = 0;
	private int indicatorColor = 0;
	private int selectedTextColorRes = 0;
	private int moveDuration = 500;
	private ViewPager viewPager = null;
	private ViewPager.OnPageChangeListener viewPagerChangeListener = null;

	private ScrollStateListener scrollStateListener;

	public HorizontalTextListView(Context context) {
		super(context);
		initViews();
	}

	public HorizontalTextListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HorizontalTextListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		container = new FrameLayout(getContext());
		FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setLayoutParams(containerLp);

		tabContainer = new LinearLayout(getContext());
		FrameLayout.LayoutParams tabLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tabContainer.setPadding(0, 0, 0, 5); // 默认5像素间隔预留给滚动线显示
		tabLp.gravity = Gravity.CENTER_VERTICAL;
		tabContainer.setLayoutParams(tabLp);

		indicator = new View(getContext());
		FrameLayout.LayoutParams indicatorLp = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The indicator fills the height minus a 2 px bottom margin. Its WRAP_CONTENT width is the
		// base that createScaleAnimation divides tab widths by.
		indicatorLp.setMargins(0, 0, 0, 2);
		indicatorLp.gravity = Gravity.TOP;

		indicator.setLayoutParams(indicatorLp);

		container.addView(tabContainer);
		container.addView(indicator);

		this.addView(container);
		indicator.setVisibility(INVISIBLE);

		// This is the default listener for the indicator animation. setSelectedAnimationListener
		// can replace it or set it to null.
		selectedAnimationListener = new IndicatorAnimationListener(this);
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	/**
	 * Only stores the index, with no recolor or scroll; the next scrollToPosition animates from
	 * here.
	 */
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}

	public void setSeletedColorResId(int resId) {
		this.selectedTextColorRes = resId;
	}

	public void setViewPager(ViewPager vp, int currentItem) {
		this.viewPager = vp;
		// The page listener is registered only if the pager already has an adapter; otherwise page
		// changes will not move the tabs.
		if (viewPager.getAdapter() != null) {
			viewPager.setOnPageChangeListener(this);
		}
		this.scrollToPosition(this.viewPager.getCurrentItem(), 500l);
	}

	public void setViewPager(ViewPager vp) {
		setViewPager(vp, 0);
	}

	public void setViewPagerChangeListener(
			ViewPager.OnPageChangeListener listener) {
		this.viewPagerChangeListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (viewPagerChangeListener != null) {
			viewPagerChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position,
			float positionOffset, int positionOffsetPixels) {
		if (viewPagerChangeListener != null) {
			viewPagerChangeListener.onPageScrolled(position,
					positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		scrollToPosition(position, 500l);
		if (viewPagerChangeListener != null) {
			viewPagerChangeListener.onPageSelected(position);
		}
	}

	private TextView createTextView() {
		View itemView = null;
		// A custom layout must contain a TextView with id android.R.id.text1. Without one, this
		// returns null and setList stops adding tabs.
		if (textResId != null) {
			itemView = LayoutInflater.from(getContext()).inflate(
					textResId.intValue(), null);
		} else {
			itemView = LayoutInflater.from(getContext()).inflate(
					android.R.layout.simple_list_item_1, null);
		}
		return (TextView) itemView
				.findViewById(android.R.id.text1);
	}

	private AnimationSet createSelectAnimation(int position, long duration) {
		// Both animations run from the stored selectedPosition, so this set must be built before
		// scrollToPosition updates it. fillAfter keeps the indicator at its end state.
		AnimationSet animationSet = new AnimationSet(true);
		Animation scaleAnimation = createScaleAnimation(selectedPosition,
				position);
		Animation translateAnimation = createTranslateAnimation(selectedPosition,
				position);
		if (scaleAnimation != null)
			animationSet.addAnimation(scaleAnimation);
		if (translateAnimation != null)
			animationSet.addAnimation(translateAnimation);
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animationSet.setFillAfter(true);

		animationSet.setDuration(duration);
		if (selectedAnimationListener != null)
			animationSet.setAnimationListener(selectedAnimationListener);
		return animationSet;
	}

	private Animation createTranslateAnimation(int position, int targetIndex) {
		// Moves the indicator in X from one tab's left edge to the other's. An index with no child
		// yields null, and the set then runs without translation.
		View fromTab = tabContainer.getChildAt(position);
		View toTab = tabContainer.getChildAt(targetIndex);
		if (fromTab != null && toTab != null) {
			return new TranslateAnimation(
					fromTab.getLeft(), toTab.getLeft(), 0, 0);
		}
		return null;
	}

	private Animation createScaleAnimation(int selectedPosition, int position) {
		View fromTab = tabContainer.getChildAt(selectedPosition);
		View toTab = tabContainer.getChildAt(position);
		if (fromTab != null && toTab != null) {
			float thisWidth = fromTab.getWidth();
			float targetWidth = toTab.getWidth();

			// Scale factors are tab width over indicator width. For example, tabs of 120 px and 90
			// px with a 60 px indicator give 2.0 and 1.5.
			float fromX = thisWidth / indicator.getMeasuredWidth();
			float toX = targetWidth / indicator.getMeasuredWidth();

			// The pivot sits at absolute 0, so the indicator stretches from its left edge,
			// matching the translation.
			return new ScaleAnimation(fromX, toX, 1, 1,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		}
		return null;
	}

	private void updateScrollState() {
		// The start check wins: when the content cannot scroll at all, both checks fail and
		// onReachStart is reported.
		if (!canScrollLeft()) {
			scrollStateListener.onReachStart();
		} else if (!canScrollRight()) {
			scrollStateListener.onReachEnd();
		} else {
			scrollStateListener.onScrollMiddle();
		}
	}

	@Override
	protected void onScrollChanged(int horizStart, int verStart, int oldHoriz,
			int oldVer) {
		super.onScrollChanged(horizStart, verStart, oldHoriz, oldVer);
		// updateScrollState calls the listener directly, so it runs only when one is set.
		if (this.scrollStateListener != null) {
			updateScrollState();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (tabContainer.getChildCount() == 0) {
			indicator.setVisibility(GONE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Each layout change with tabs present reselects the first tab with zero duration, so any
		// earlier selection is reset.
		if (changed && tabContainer.getChildCount() != 0) {
			scrollToPosition(0, 0);
		}
	}

	public void setList(List<String> items) {
		// A null or empty list does not hide an indicator that is already visible.
		if (items != null && items.size() > 0) {
			indicator.setVisibility(VISIBLE);
		}
		tabContainer.removeAllViews();
		// 旧的选中项已随旧标签移除,新列表从第一项选起
		selectedPosition = 0;

		if (items != null) {
			this.items = items;

			for (String text : items) {
				TextView itemText = createTextView();
				if (itemText == null) {
					Log.e("HorizontalTextListView",
							"can not find android.R.id.text1 TextView !");
					// The loop stops at the first failed inflation, so later strings get no tab.
					break;
				}
				itemText.setText(text);
				if (textColor != 0) {
					itemText.setTextColor(textColor);
				}
				itemText.setOnClickListener(this);
				tabContainer.addView(itemText);
			}

			if (items.size() != 0) {
				// After a rebuild, the first tab is selected and viewPagerChangeListener is told
				// that page 0 was selected.
				scrollToPosition(0, 0);
				notifyFirstPage();
			}
		}
	}

	public List<String> getList() {
		return this.items;
	}

	private void notifyFirstPage() {
		if (viewPagerChangeListener != null) {
			viewPagerChangeListener.onPageSelected(0);
		}
	}

	public void setTextResId(Integer textResId) {
		this.textResId = textResId;
	}

	public void setSelectedDrawable(Drawable background) {
		indicator.setBackgroundDrawable(background);
	}

	public void setSelectedBackgroundColor(int selectedBackground) {
		indicator.setBackgroundColor(selectedBackground);
	}

	public void setMoveDuration(int duration) {
		this.moveDuration = duration;
	}

	@Override
	public void onClick(View v) {
		if (itemClickListener != null) {
			// The pager switches only when an item click listener is set, and setViewPager must
			// have been called first. If this view is the pager's listener, setCurrentItem leads
			// back to onPageSelected and the tab scroll.
			int index = tabContainer.indexOfChild(v);
			itemClickListener.onItemClick(this, v, index);
			this.viewPager.setCurrentItem(index);
		}
	}

	public void scrollToPosition(int position, long duration) {
		if (indicator != null) {
			// Any failure here, such as an index with no tab, ends with only a redraw: no
			// animation runs and selectedPosition is kept.
			try {
				// When selectedTextColorRes is set, the new tab takes it and the previous tab takes
				// the new tab's normal colors.
				TextView preSelectedTextView = (TextView) tabContainer
						.getChildAt(this.selectedPosition);
				if (this.selectedTextColorRes != 0) {
					TextView target = (TextView) tabContainer.getChildAt(position);
					// The old tab copies the target's color list before the target is given the
					// selected color.
					preSelectedTextView.setTextColor(target.getTextColors());
					target.setTextColor(getResources().getColor(
							selectedTextColorRes));
				}

				View targetSelect = tabContainer.getChildAt(position);
				// The strip scrolls by the gap between the two tabs' left edges. For example,
				// moving from a tab at 0 px to one at 300 px scrolls 300 px right. The duration
				// argument times only the indicator.
				int length = targetSelect.getLeft()
						- preSelectedTextView.getLeft();

				smoothScrollBy(length, 0);
			} catch (Exception e) {
				invalidate();
				return;
			}
			AnimationSet animationSet = createSelectAnimation(position,
					duration);
			indicator.startAnimation(animationSet);
			// This is updated only after the animation is built, since building it reads the old
			// index.
			this.selectedPosition = position;
			invalidate();
		}
	}

	public boolean canScrollLeft() {
		return canScrollHorizontally(-1);
	}

	public boolean canScrollRight() {
		return canScrollHorizontally(1);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		final int offset = computeHorizontalScrollOffset();
		// range is content width minus visible width. Scrolling right stops one pixel early; for
		// example, a range of 400 with offset 399 reports no room.
		final int range = computeHorizontalScrollRange()
				- computeHorizontalScrollExtent();
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			return offset < range - 1;
		}
	}

	public void setOnScrollStateChangedListener(ScrollStateListener listener) {
		this.scrollStateListener = listener;
	}

	public void setSelectedAnimationListener(Animation.AnimationListener listener) {
		this.selectedAnimationListener = listener;
	}

	public void setOnHorizontalListItemClickListener(ItemClickListener l) {
		this.itemClickListener = l;
	}
}
