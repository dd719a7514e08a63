/*
 * Adds only setItemClickListener, another name for the inherited setOnItemClickListener; taps
 * still dismiss the popup as in ListPopupMenu.
 */
package com.renbevia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.AdapterView;

/**
 * 分享、收藏、下载等操作的弹出菜单
 */
public class PopShareMenu<T> extends ListPopupMenu<T> {

	public PopShareMenu(Context context, LayoutInflater inflater) {
		super(context, inflater);
	}

	public void setItemClickListener(AdapterView.OnItemClickListener l) {
		setOnItemClickListener(l);
	}
}
