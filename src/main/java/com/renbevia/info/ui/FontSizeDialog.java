/*
 * A list dialog of text sizes that shows in bold the row matching the activity's current fontSize.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.renbevia.widget.ListDialog;

import java.util.List;

/**
 * 正文字体对话框:条目顺序为特大号到特小号,当前字号的条目加粗
 */
class FontSizeDialog extends ListDialog<String> {

	private final NewsBodyNormalActivity activity;

	FontSizeDialog(Context context, NewsBodyNormalActivity activity, List<String> items) {
		super(context);
		this.activity = activity;
	}

	@Override
	public View getView(LayoutInflater inflater, String item, int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) super.getView(inflater, item, position, convertView, parent);
		// 档位序号从特小号(0)到特大号(4),与条目顺序相反
		boolean current = WebSettings.TextSize.values().length - 1 - position == activity.fontSize;
		// Both styles are set on every call because rows are reused through convertView.
		row.setTypeface(null, current ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
		return row;
	}
}
