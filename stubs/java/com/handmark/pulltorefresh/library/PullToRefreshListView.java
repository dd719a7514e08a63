// Stand-in for Chris Banes' Android-PullToRefresh library, pre-2.0 API (com.handmark.pulltorefresh.library, not served by Maven Central): only the members this app calls.
// Wraps a ListView (id android.R.id.list, built from the same XML attributes). As in the library,
// the pull header sits in a non-selectable header view of the list itself, so the list always
// starts with one header row: item positions run one ahead of the adapter's rows, which
// ContentListFragment, NewsListFragment and ContentChanelItemNewsFragment count on.
// Layouts name this class (Context, AttributeSet).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected void addHeaderLayout(View header) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(header, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		getRefreshableView().addHeaderView(frame, null, false);
	}
}
