/*
 * Builds an AlertDialog around a ListView fed by one ItemAdapter that lives as long as this
 * object, with this class supplying both the row views and the click handling. setItems works
 * before or after show() because it notifies the shared adapter. Each show() creates a fresh
 * ListView and dialog. onItemClick forwards to the optional listener and then dismisses the dialog
 * shown last.
 */
package com.renbevia.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbevia.app.adapter.ItemAdapter;

import java.util.List;

/**
 * 列表对话框:可选的标题视图与一列条目,点击条目后交给监听者并关闭;每行的 tag 为列表的适配器
 */
public class ListDialog<T> implements ItemAdapter.ItemFactory<T>, AdapterView.OnItemClickListener {

	protected final Context context;
	private final ItemAdapter<T> adapter;
	private View titleView = null;
	private AdapterView.OnItemClickListener listener = null;
	/**
	 * Set only by show(); onItemClick dismisses it, which relies on clicks coming only from the
	 * list that show() created.
	 */
	private AlertDialog dialog = null;

	public ListDialog(Context context) {
		this.context = context;
		this.adapter = new ItemAdapter<T>(LayoutInflater.from(context), this);
	}

	public void setTitleView(View titleView) {
		this.titleView = titleView;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setItems(List<T> items) {
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	public void show() {
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		dialog = new AlertDialog.Builder(context).setCustomTitle(titleView).setView(list).create();
		dialog.show();
	}

	/** 一行:条目的文字 */
	@Override
	public View getView(LayoutInflater inflater, T item, int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; the text comes from String.valueOf, so a null item
		// shows "null".
		TextView row = (TextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		row.setText(String.valueOf(item));
		row.setTag(adapter);
		return row;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (listener != null) {
			listener.onItemClick(parent, view, position, id);
		}
		dialog.dismiss();
	}
}
