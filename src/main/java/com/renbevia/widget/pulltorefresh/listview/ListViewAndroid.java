/*
 * Adapts a pull-to-refresh list to the ListViewWrapper interface by forwarding header, footer,
 * adapter, divider and position calls to the inner android.widget.ListView returned by
 * getRefreshableView. Each constructor lets the parent finish building and then calls
 * setupListeners, which installs scroll, click and long-click adapter objects that each hold a
 * reference to this instance. The three set methods for listeners only store the caller's object
 * in package-visible fields; they never touch the inner view.
 */
package com.renbevia.widget.pulltorefresh.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renbevia.widget.pulltorefresh.AnimationStyle;
import com.renbevia.widget.pulltorefresh.LoadingLayoutProxy;
import com.renbevia.widget.pulltorefresh.Mode;
import com.renbevia.widget.pulltorefresh.PullToRefreshListView;

public class ListViewAndroid extends PullToRefreshListView implements ListViewWrapper<PullToRefreshListView> {

	/**
	 * Package-private and null until a set method stores a listener; setupListeners does not fill
	 * these, because its locals of the same names shadow them.
	 */
	ListViewScrollListener<PullToRefreshListView> scrollListener = null;
	ListViewItemClickListener<PullToRefreshListView> itemClickListener = null;
	ListViewItemLongClickListener<PullToRefreshListView> itemLongClickListener = null;
	
	/**
	 * Every constructor calls setupListeners last, so getRefreshableView is used only after the
	 * parent constructor has returned.
	 */
	public ListViewAndroid(Context context) {
		super(context);
		setupListeners();
	}

	public ListViewAndroid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}
	
	public ListViewAndroid(Context context, Mode mode) {
		super(context, mode);
		setupListeners();
	}

	public ListViewAndroid(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		setupListeners();
	}
	
	/**
	 * Public, so it can run again; each call builds new adapters and replaces the earlier ones,
	 * since ListView keeps one listener of each kind.
	 */
	public void setupListeners(){
		ListViewScrollAdapter smoothScrollListener = new ListViewScrollAdapter(this); 
		((ListView)getRefreshableView()).setOnScrollListener(smoothScrollListener);
		
		ListViewItemClickAdapter itemClickListener = new ListViewItemClickAdapter(this);
		((ListView)getRefreshableView()).setOnItemClickListener(itemClickListener);
		
		ListViewItemLongClickAdapter itemLongClickListener = new ListViewItemLongClickAdapter(this);
		((ListView)getRefreshableView()).setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	public PullToRefreshListView getPtrfListView() {
		return this;
	}

	/**
	 * On Android versions before 4.4, ListView requires headers to be added before setAdapter, so
	 * call this first there.
	 */
	@Override
	public void addHeaderView(View view) {
		((ListView)getRefreshableView()).addHeaderView(view);
	}

	@Override
	public void addFooterView(View view) {
		((ListView)getRefreshableView()).addFooterView(view);
	}

	@Override
	public int getFooterViewCount() {
		return ((ListView)getRefreshableView()).getFooterViewsCount();
	}

	@Override
	public int getHeaderViewCount() {
		return ((ListView)getRefreshableView()).getHeaderViewsCount();
	}

	@Override
	public int getLastVisiblePosition() {
		return ((ListView)getRefreshableView()).getLastVisiblePosition();
	}

	/**
	 * The count includes header and footer views: 10 adapter items with one header and one footer
	 * give 12.
	 */
	public int getCount() {
		return ((ListView)getRefreshableView()).getCount();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		((ListView)getRefreshableView()).setAdapter(adapter);
	}

	public LoadingLayoutProxy getLoadingLayout(){
		return super.getLoadingLayoutProxy();
	}
	
	public ListAdapter getAdapter() {
		return ((ListView)getRefreshableView()).getAdapter();
	}

	/**
	 * Only stores the reference, and passing null clears it; the inner view keeps the adapter
	 * installed by setupListeners.
	 */
	@Override
	public void setListViewScrollListener(
			ListViewScrollListener<PullToRefreshListView> listener) {
		scrollListener = listener;
	}

	@Override
	public void setListViewOnItemClickListener(
			ListViewItemClickListener<PullToRefreshListView> listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void setListViewOnItemLongClickListener(
			ListViewItemLongClickListener<PullToRefreshListView> listener) {
		this.itemLongClickListener = listener;
	}

	@Override
	public void setDivider(Drawable drawable) {
		((ListView)getRefreshableView()).setDivider(drawable);
		
	}

	@Override
	public void setDividerHeight(int height) {
		((ListView)getRefreshableView()).setDividerHeight(height);
		
	}
}
