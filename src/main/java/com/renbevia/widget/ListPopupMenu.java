/*
 * Wraps one ListView and ArrayAdapter in a dropdown PopupWindow. Both are created once in the
 * constructor and reused by every show(). Items and the single checked row can change at any time.
 * show() converts its dp arguments to pixels and anchors a new popup below the view, and a tap
 * dismisses that popup before the click goes on to the listener.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 弹出的条目菜单:点中一条后关闭
 */
public class ListPopupMenu<T> implements AdapterView.OnItemClickListener {

	protected final Context context;
	protected final LayoutInflater inflater;
	private final ListView listView;
	private final ArrayAdapter<T> adapter;
	private PopupWindow popup = null;
	private AdapterView.OnItemClickListener itemClickListener = null;

	public ListPopupMenu(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
		listView = new ListView(context);
		listView.setBackgroundColor(0xEE333333);
		// Single choice mode lets setSelectedIndex mark one row as checked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<T>(context, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.itemClickListener = l;
	}

	/** 选中的条目,-1 为不选 */
	public void setSelectedIndex(int index) {
		// Clearing first means -1, or any negative index, leaves no row checked.
		listView.clearChoices();
		if (index >= 0) {
			listView.setItemChecked(index, true);
		}
	}

	public void setItems(List<T> items) {
		adapter.clear();
		adapter.addAll(items);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 在 anchor 下方弹出
	 * @param xOff 横向偏移(dp)
	 * @param yOff 纵向偏移(dp)
	 * @param widthDp 宽度(dp)
	 */
	public void show(View anchor, int xOff, int yOff, int widthDp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Pixel sizes are dp times density, e.g. widthDp 120 at density 2.0 gives 240 px; -2 is
		// WRAP_CONTENT for the height, and true makes the popup focusable.
		popup = new PopupWindow(listView, (int) (widthDp * density), -2, true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.showAsDropDown(anchor, (int) (xOff * density), (int) (yOff * density));
	}

	public boolean isShowing() {
		// False until show() has run at least once.
		return null != popup && popup.isShowing();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != popup) {
			popup.dismiss();
		}
		if (null != itemClickListener) {
			itemClickListener.onItemClick(parent, view, position, id);
		}
	}
}
