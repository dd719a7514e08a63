/*
 * Base BaseAdapter backed by a List, where count, item and id all come from the list and
 * subclasses supply only getView.
 */
package com.elvedex.ycwb.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.elvedex.ycwb.MaxTApplication;

import java.util.List;

/**
 * 以List为数据的列表适配器,子类只需实现getView
 */
public abstract class GenericListAdapter<T> extends BaseAdapter {

	protected List<T> mList;

	protected Context mContext = MaxTApplication.getInstance();

	public GenericListAdapter(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows zero rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids change when the list is reordered.
		return position;
	}
}
