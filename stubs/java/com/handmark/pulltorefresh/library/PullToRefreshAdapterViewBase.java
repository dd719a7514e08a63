// Stand-in for Chris Banes' Android-PullToRefresh library, pre-2.0 API (com.handmark.pulltorefresh.library, not served by Maven Central): only the members this app calls.
// Base of the list and grid variants: a pull starts only while the list shows its first row at
// the top (or has no rows).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isReadyForPull() {
		final T view = getRefreshableView();
		final Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (view.getFirstVisiblePosition() > 0) {
			return false;
		}
		final View first = view.getChildAt(0);
		return first == null || first.getTop() >= view.getListPaddingTop();
	}
}
