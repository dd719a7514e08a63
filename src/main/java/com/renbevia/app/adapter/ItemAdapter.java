/*
 * BaseAdapter for lists whose rows are built by an ItemFactory. The factory also receives
 * convertView so it can reuse a recycled row.
 */
package com.renbevia.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器:每行的视图由 ItemFactory 创建
 */
public class ItemAdapter<T> extends BaseAdapter {

	/** 创建一行的视图 */
	public interface ItemFactory<T> {
		View getView(LayoutInflater inflater, T item, int position, View convertView, ViewGroup parent);
	}

	private final LayoutInflater inflater;
	private final ItemFactory<T> factory;
	private List<T> items = new ArrayList<T>();

	public ItemAdapter(LayoutInflater inflater, ItemFactory<T> factory) {
		this.inflater = inflater;
		this.factory = factory;
	}

	public void setItems(List<T> items) {
		// Null becomes an empty list, and the given list is kept as is. This method does not call
		// notifyDataSetChanged, so the list view picks up the change only when that is called.
		this.items = items == null ? new ArrayList<T>() : items;
	}

	public List<T> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return factory.getView(inflater, items.get(position), position, convertView, parent);
	}
}
