/*
 * Receives the list, the tapped child view and that item's position.
 */
package com.renbevia.widget;

import android.view.View;

/**
 * HorizontalTextListView 的条目点击
 */
public interface ItemClickListener {
	void onItemClick(HorizontalTextListView listView, View view, int position);
}
