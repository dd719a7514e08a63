/*
 * Base PagerAdapter over a List whose pages are the Views that subclasses create, add to the
 * container and return from instantiateItem.
 */
package com.elvedex.ycwb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以List为数据的ViewPager适配器,子类实现instantiateItem并把页面加入container
 */
public abstract class GenericPagerAdapter<T> extends PagerAdapter {

	protected List<T> mList;

	public GenericPagerAdapter(List<T> list) {
		mList = list;
	}

	/**
	 * This only swaps the reference, so the caller must call notifyDataSetChanged for the pages to
	 * refresh.
	 */
	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This holds only when instantiateItem returned the page View itself, which destroyItem
		// also assumes when it casts.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
