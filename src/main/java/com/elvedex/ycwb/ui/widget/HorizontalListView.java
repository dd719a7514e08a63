/*
 * Horizontally scrolling tab strip whose items come from a BaseAdapter and whose selected item
 * sits over a sliding highlight image. A FrameLayout root holds the highlight first and a
 * LinearLayout of item views on top. buildItemView rebuilds both whenever the adapter is set or
 * reports a change. A click notifies the item listener and animates the highlight from the old
 * item's position and width to the new one, and each layout pass snaps it onto the selected item.
 * An optional listener hears whether scrolling is at the left edge, the right edge or in between.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvedex.ycwb.R;

/**
 * 
 * 指定FrameLayout作为滚动区域的根区域， 初始化一个View作为滚动区域的选中背景 初始化一个LinearLayout为滚动区域的子View容器
 * buildItem时，只是向LinearLayout中添加子控件 计算出滚动区域从左到右的总距离
 * 修改滚动区域的选中背景的长和宽
 */
public class HorizontalListView extends HorizontalScrollView implements
		View.OnClickListener {
	private static final String TAG = "HorizontialListView";

	private FrameLayout mRootLayout;
	private LinearLayout mChildsContainer;
	protected BaseAdapter mAdapter;
	/**
	 * Item views by position, passed back to the adapter as convert views on each rebuild and used
	 * to map a clicked view back to its position; entries are replaced, never removed.
	 */
	private SparseArray<View> viewsCache = new SparseArray<View>();
	/**
	 * Position of the highlighted item; animations start from it, so it changes only after the
	 * highlight has moved.
	 */
	int mOldSelectedIndex;
	private AdapterView.OnItemClickListener mItemClickListener;
	private ImageView mSelectedViewBg;
	private OnScrollStateChangedListener mOnScrollStateChangedListener;

	public HorizontalListView(Context context) {
		super(context);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mRootLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mRootLayout.setLayoutParams(rootParams);
		addView(mRootLayout);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		ownScrollChanged();
	}

	private void ownScrollChanged() {
		if (mOnScrollStateChangedListener == null) {
			return;
		}
		int scrollOffset = this.computeHorizontalScrollOffset();
		int scrollExtent = this.computeHorizontalScrollExtent();
		// Right edge of the visible window in content coordinates. With an extent of 300 and a
		// range of 900, offset 0 gives 300 and is reported as left, offset 200 gives 500 and is
		// reported as centre, and offset 600 gives 900 and is reported as right.
		int curScrollLoc = scrollOffset + scrollExtent;
		int scrollRange = this.computeHorizontalScrollRange();
		if (curScrollLoc > scrollExtent && curScrollLoc < scrollRange) {
			mOnScrollStateChangedListener.centerSide();
		} else if (curScrollLoc == scrollExtent) {
			mOnScrollStateChangedListener.leftSide();
		} else if (curScrollLoc >= scrollRange) {
			mOnScrollStateChangedListener.rightSide();
		}
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(BaseAdapter adapter) {
		if (adapter != null) {
			this.mAdapter = adapter;
			// Each call registers a new observer; a data change resets the selection to the first
			// item and rebuilds every item view.
			adapter.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					mOldSelectedIndex = 0;
					buildItemView(mAdapter);
				}

				public void onInvalidated() {
				}
			});
			// A new adapter, like new data, starts the highlight at the first item.
			mOldSelectedIndex = 0;
			buildItemView(adapter);
		}
	}

	/**
	 * Builds a fresh item container and highlight inside the root. The highlight goes in first so
	 * the items draw over it; it starts 120 px wide, and the scale animation stretches it to each
	 * item's width. Every adapter view gets this strip as its click listener, and the first item,
	 * cast to TextView, is coloured white.
	 */
	private void buildItemView(BaseAdapter adapter) {
		// 重新初始化子View容器
		if (this.mChildsContainer != null) {
			this.mChildsContainer.removeAllViews();
		}
		this.mChildsContainer = new LinearLayout(getContext());
		// 重新初始化滚动区域背景容器
		this.mRootLayout.removeAllViews();
		mSelectedViewBg = new ImageView(getContext());
		this.mSelectedViewBg.setScaleType(ImageView.ScaleType.FIT_XY);
		// 设置子View容器高度和滚动区背景被设置的背景
		this.mSelectedViewBg
				.setImageResource(R.drawable.bg_navigation_selected);
		this.mSelectedViewBg.setPadding(0, 5, 0, 5);
		LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		itemViewParams.gravity = Gravity.CENTER_VERTICAL;
		this.mRootLayout.addView(this.mSelectedViewBg,
				new LinearLayout.LayoutParams(
						120,
						LinearLayout.LayoutParams.MATCH_PARENT));
		this.mRootLayout.addView(this.mChildsContainer);
		if (this.mChildsContainer.getChildCount() > 0) {
			this.mChildsContainer.removeAllViews();
		}
		int count = adapter.getCount();
		for (int position = 0; position < count; position++) {
			View viewCache = viewsCache.get(position);
			View targetView = adapter.getView(position, viewCache, this);
			viewsCache.put(position, targetView);
			targetView.setOnClickListener(this);
			mChildsContainer.addView(targetView, itemViewParams);
		}
		TextView oldTV = (TextView) getChildViewAt(0);
		if (oldTV != null)
			oldTV.setTextColor(getResources().getColor(R.color.white));
	}

	/**
	 * 布局时将选中背景移动到选中项
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Every layout pass puts the highlight on the selected item with no animation. With no
		// items there is no view to put it on.
		if (getChildViewAt(mOldSelectedIndex) != null) {
			moveNavBackground(mOldSelectedIndex, 0L);
		}
	}

	/**
	 * Animates from mOldSelectedIndex to the given position, and fillAfter keeps the highlight
	 * where it ends. With a duration of 0 and the same start and end, as in onLayout, the
	 * highlight is simply placed.
	 */
	public void moveNavBackground(int currClickGridViewPosition,
			long durationTime) {
		if (this.mSelectedViewBg != null) {
			AnimationSet animationSet = new AnimationSet(true);
			int oldIndex = this.mOldSelectedIndex;
			Animation scaleAnimation = buildScaleAnimation(oldIndex,
					currClickGridViewPosition);
			animationSet.addAnimation(scaleAnimation);
			Animation translateAnimation = buildTranslateAnimation(oldIndex,
					currClickGridViewPosition);
			animationSet.addAnimation(translateAnimation);
			animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animationSet.setFillAfter(true);
			animationSet.setDuration(durationTime);
			// 开始动画
			this.mSelectedViewBg.startAnimation(animationSet);
			this.invalidate();
			Log.i(TAG, "移动iv_nav_selected.");
		}
	}

	@Override
	public void onClick(View v) {
		if (mItemClickListener != null) {
			// Item keys run from 0 without gaps, so the index of the clicked view in viewsCache
			// equals its position.
			int position = viewsCache.indexOfValue(v);
			mItemClickListener.onItemClick(null, v, position, v.getId());
			// Must run before mOldSelectedIndex changes, since the animation reads the old index
			// as its start.
			moveNavBackground(position, 500L);
			this.mOldSelectedIndex = position;
		}
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.mItemClickListener = onItemClickListener;
	}

	public View getChildViewAt(int position) {
		return viewsCache.get(position);
	}

	private Animation buildTranslateAnimation(int oldPosition,
			int currClickGridViewPosition) {
		// Slides between the left edges of the two items; both positions need cached views, or
		// getLeft is called on null.
		return new TranslateAnimation(
				getChildViewAt(oldPosition).getLeft(), getChildViewAt(
						currClickGridViewPosition).getLeft(), 0.0F, 0.0F);
	}

	private Animation buildScaleAnimation(int oldPosition,
			int currClickGridViewPosition) {
		float oldWidth = getChildViewAt(oldPosition).getWidth();
		float newWidth = getChildViewAt(currClickGridViewPosition).getWidth();
		// Scale factors are item widths over the highlight's own width: a 180 px item over a 120
		// px highlight gives 1.5. The pivot is the left edge, so the highlight grows rightward.
		float fromX = oldWidth / this.mSelectedViewBg.getWidth();
		float toX = newWidth / this.mSelectedViewBg.getWidth();
		return new ScaleAnimation(fromX, toX, 1.0F,
				1.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
	}

	public void setOnScrollStateChangedListener(
			OnScrollStateChangedListener onScrollStateChangedListener) {
		this.mOnScrollStateChangedListener = onScrollStateChangedListener;
	}

	public interface OnScrollStateChangedListener {
		public void leftSide();

		public void rightSide();

		public void centerSide();
	}
}
