/*
 * Adapts a pull-to-refresh multi-column list to the ListViewWrapper interface by forwarding
 * header, footer, adapter, divider and position calls to the inner MultiColumnListView returned by
 * getRefreshableView. Each constructor lets the parent finish building and then calls
 * setupListeners, which installs multi-column scroll, click and long-click adapter objects that
 * each hold a reference to this instance. The three set methods for listeners only store the
 * caller's object in package-visible fields, where code in the same package can reach them; they
 * never register anything on the inner view.
 */
package com.renbevia.widget.pulltorefresh.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.renbevia.widget.pulltorefresh.AnimationStyle;
import com.renbevia.widget.pulltorefresh.LoadingLayoutProxy;
import com.renbevia.widget.pulltorefresh.Mode;
import com.renbevia.widget.pulltorefresh.PullToRefreshMultiColumnListView;
import com.renbevia.widget.pulltorefresh.multicolumn.MultiColumnListView;

public class ListViewMultiColumn extends PullToRefreshMultiColumnListView implements ListViewWrapper<PullToRefreshMultiColumnListView>{

	/**
	 * Package-private and null until a set method stores a listener; setupListeners leaves them
	 * null, because its locals of the same names shadow them.
	 */
	ListViewScrollListener<PullToRefreshMultiColumnListView> scrollListener = null;
	ListViewItemClickListener<PullToRefreshMultiColumnListView> itemClickListener = null;
	ListViewItemLongClickListener<PullToRefreshMultiColumnListView> itemLongClickListener = null;
	
	/**
	 * Every constructor calls setupListeners last, so getRefreshableView is cast and used only
	 * after the parent constructor has returned.
	 */
	public ListViewMultiColumn(Context context) {
		super(context);
		setupListeners();
	}

	public ListViewMultiColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}
	
	public ListViewMultiColumn(Context context, Mode mode) {
		super(context, mode);
		setupListeners();
	}

	public ListViewMultiColumn(Context context, Mode mode, AnimationStyle animStyle) {
		super(context, mode, animStyle);
		setupListeners();
	}


	/**
	 * Each call builds fresh adapters bound to this instance and hands them to the inner view; the
	 * cast assumes getRefreshableView returns a MultiColumnListView.
	 */
	public void setupListeners(){
		MultiColumnScrollAdapter smoothScrollListener = new MultiColumnScrollAdapter(this); 
		((MultiColumnListView)getRefreshableView()).setOnScrollListener(smoothScrollListener);
		
		MultiColumnItemClickAdapter itemClickListener = new MultiColumnItemClickAdapter(this);
		((MultiColumnListView)getRefreshableView()).setOnItemClickListener(itemClickListener);
		
		MultiColumnItemLongClickAdapter itemLongClickListener = new MultiColumnItemLongClickAdapter(this);
		((MultiColumnListView)getRefreshableView()).setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	public PullToRefreshMultiColumnListView getPtrfListView() {
		return this;
	}

	/**
	 * Headers and footers go straight to the inner view, so their counts come from it too.
	 */
	@Override
	public void addHeaderView(View view) {
		((MultiColumnListView)getRefreshableView()).addHeaderView(view);
	}

	@Override
	public void addFooterView(View view) {
		((MultiColumnListView)getRefreshableView()).addFooterView(view);
	}

	@Override
	public int getFooterViewCount() {
		return ((MultiColumnListView)getRefreshableView()).getFooterViewsCount();
	}

	@Override
	public int getHeaderViewCount() {
		return ((MultiColumnListView)getRefreshableView()).getHeaderViewsCount();
	}

	@Override
	public int getLastVisiblePosition() {
		return ((MultiColumnListView)getRefreshableView()).getLastVisiblePosition();
	}

	/**
	 * Returns the inner view's count unchanged, with no adjustment for headers or footers here.
	 */
	public int getCount() {
		return ((MultiColumnListView)getRefreshableView()).getCount();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		((MultiColumnListView)getRefreshableView()).setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return ((MultiColumnListView)getRefreshableView()).getAdapter();
	}
	
	/**
	 * Calls the parent's getLoadingLayoutProxy directly, so an override of that method in a
	 * subclass is skipped.
	 */
	public LoadingLayoutProxy getLoadingLayout(){
		return super.getLoadingLayoutProxy();
	}

	/**
	 * Only stores the reference, and passing null clears it; the inner view keeps the adapter
	 * installed by setupListeners.
	 */
	@Override
	public void setListViewScrollListener(
			ListViewScrollListener<PullToRefreshMultiColumnListView> listener) {
		this.scrollListener = listener;
	}

	@Override
	public void setListViewOnItemClickListener(
			ListViewItemClickListener<PullToRefreshMultiColumnListView> listener) {
		this.itemClickListener = listener;
		
	}

	@Override
	public void setListViewOnItemLongClickListener(
			ListViewItemLongClickListener<PullToRefreshMultiColumnListView> listener) {
		this.itemLongClickListener = listener;
		
	}

	/**
	 * Divider drawable and height are forwarded separately to the inner view, so each call changes
	 * only its own setting.
	 */
	@Override
	public void setDivider(Drawable drawable) {
		((MultiColumnListView)getRefreshableView()).setDivider(drawable);
	}

	@Override
	public void setDividerHeight(int height) {
		((MultiColumnListView)getRefreshableView()).setDividerHeight(height);
		
	}

}
