// Stand-in for Chris Banes' Android-PullToRefresh library, pre-2.0 API (com.handmark.pulltorefresh.library, not served by Maven Central): only the members this app calls.
// Wraps a GridView built from the same XML attributes (numColumns, spacing...); the pull header
// sits above the grid. ImagesListFragment and ContentChanelItemMediaFragment inflate layouts
// naming this class (Context, AttributeSet) and use them as PullToRefreshAdapterViewBase<GridView>.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new GridView(context, attrs);
		// The id is generated at run time; the library gives the grid a fixed resource id.
		gv.setId(View.generateViewId());
		return gv;
	}
}
