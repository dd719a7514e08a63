/*
 * Builds a popup holding a horizontal row of icon-over-text buttons. show places the popup above
 * the anchor with right edges aligned, and a click dismisses the popup before passing the item's
 * position and action id to the listener.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 弹出式操作栏：一排图标加文字的按钮，显示在锚点View的上方，点击后关闭并回调监听器。
 */
public class QuickAction {
	private final Context mContext;
	private final PopupWindow mWindow;
	private final LinearLayout mTrack;
	private int mCount;
	private OnActionItemClickListener mListener;

	public QuickAction(Context context) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setBackgroundColor(0xee333333);
		// The fourth argument makes the popup focusable, so it receives key events such as back.
		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点击外部和返回键才能关闭弹窗
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
	}

	public void addActionItem(final QuickActionItem item) {
		// Position is the zero-based order in which items were added, captured per button for its
		// click handler.
		final int pos = mCount++;
		int pad = (int) (10 * mContext.getResources().getDisplayMetrics().density);
		TextView tv = new TextView(mContext);
		tv.setText(item.title);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		tv.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed before the callback runs, and the callback is skipped when
				// no listener is set.
				mWindow.dismiss();
				if (mListener != null) {
					mListener.onItemClick(QuickAction.this, pos, item.actionId);
				}
			}
		});
		mTrack.addView(tv);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	/** 在anchor上方靠右显示 */
	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		// Measured with unspecified specs to get the row's natural size before the popup is shown.
		mTrack.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The popup's bottom meets the anchor's top. An anchor at (600, 400), 100 px wide, with a
		// 300x80 row gives (400, 320); near the screen edge the value clamps to 0 and the popup
		// overlaps the anchor.
		int x = Math.max(0, loc[0] + anchor.getWidth() - mTrack.getMeasuredWidth());
		int y = Math.max(0, loc[1] - mTrack.getMeasuredHeight());
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}
}
