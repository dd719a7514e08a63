/*
 * Reorders rows by drag. A press inside a row's grabber snapshots that row and takes over the
 * gesture; moves slide the snapshot over the list and scroll near the edges; lifting maps the
 * snapshot centre to a row and reports the from and to positions.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvedex.ycwb.R;

/**
 * 可拖动排序的ListView：在行内id为grabber的拖动把手上按下即开始拖动，
 * 松手时把起止位置交给DropListener，由调用者调整数据并刷新。
 */
public class TouchListView extends ListView {
	private DropListener mDropListener;
	/** 被拖动行的截图，null表示当前没有拖动 */
	private Bitmap mDragBitmap;
	private int mFrom;
	/** 截图顶边的y坐标 */
	private int mDragY;
	/** 按下点到行顶边的距离 */
	private int mOffset;
	private final Paint mPaint = new Paint();

	public TouchListView(Context context) {
		this(context, null);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAlpha(0xb0);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag starts only when a listener is set, so the later drop call never meets a null
		// listener.
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int pos = pointToPosition(x, y);
			View item = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
			View grabber = item == null ? null : item.findViewById(R.id.grabber);
			if (grabber != null) {
				int[] g = new int[2];
				int[] l = new int[2];
				grabber.getLocationInWindow(g);
				getLocationInWindow(l);
				// Grabber position relative to this list, worked out from both window locations so
				// that nesting inside the row does not matter.
				int gx = g[0] - l[0];
				int gy = g[1] - l[1];
				if (x >= gx && x < gx + grabber.getWidth() && y >= gy && y < gy + grabber.getHeight()) {
					// Snapshot of the row as it looks now; it stands in for the row during the
					// drag.
					mDragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
					item.draw(new Canvas(mDragBitmap));
					mFrom = pos;
					mOffset = y - item.getTop();
					mDragY = item.getTop();
					// Returning true takes over the gesture, so the following moves and the up
					// event arrive in onTouchEvent.
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y - mOffset;
			// 拖到上下四分之一处时滚动列表
			int h = getHeight();
			// Each move inside the top or bottom quarter scrolls by a sixteenth of the height. On
			// an 800 px list, a y below 200 scrolls up 50 px.
			if (y < h / 4) {
				scrollListBy(-h / 16);
			} else if (y > h * 3 / 4) {
				scrollListBy(h / 16);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int center = mDragY + mDragBitmap.getHeight() / 2;
			// Cleared before the listener runs, so the snapshot disappears and later touches take
			// the normal path. A cancel ends here without a drop.
			mDragBitmap = null;
			invalidate();
			if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
				break;
			}
			// 截图中心所在的行为目标位置；在所有行之上为第一个可见行，之下为最后一个可见行
			int to = getFirstVisiblePosition();
			// Counts the rows whose bottom lies above the centre, never going past the last child.
			// With first visible position 5, 100 px rows from the top and a centre of 250, the
			// bottoms at 100 and 200 count, so to is 7.
			for (int i = 0; i < getChildCount() - 1 && getChildAt(i).getBottom() < center; i++) {
				to++;
			}
			if (to != mFrom) {
				mDropListener.drop(mFrom, to);
			}
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY, mPaint);
		}
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
