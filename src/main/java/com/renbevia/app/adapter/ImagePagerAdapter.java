/*
 * PagerAdapter whose pages are views made by an ItemFactory. Each page's view also serves as the
 * key object that ViewPager tracks.
 */
package com.renbevia.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片翻页适配器:每页的视图由 ItemFactory 创建
 */
public class ImagePagerAdapter<T> extends PagerAdapter {

	/** 创建一页的视图 */
	public interface ItemFactory<T> {
		View getView(LayoutInflater inflater, T item, int position, ViewGroup parent);
	}

	private final LayoutInflater inflater;
	private final ItemFactory<T> factory;
	private List<T> items = new ArrayList<T>();

	public ImagePagerAdapter(LayoutInflater inflater, ItemFactory<T> factory) {
		this.inflater = inflater;
		this.factory = factory;
	}

	public void setItems(List<T> items) {
		// Null becomes an empty list. The given list is kept, not copied, so later changes to it
		// need another notify.
		this.items = null == items ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the same view it adds.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = factory.getView(inflater, items.get(position), position, container);
		// The factory must return a view that has no parent, since addView fails otherwise.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Views are dropped, not reused, and the factory builds a new one when the page comes
		// back.
		container.removeView((View) object);
	}
}
