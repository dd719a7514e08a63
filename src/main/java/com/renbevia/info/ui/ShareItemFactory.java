/*
 * Builds one row of the bound-accounts list for each platform item. The row shows the item's label
 * and a bound or unbound caption chosen from isBound.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.app.adapter.ItemAdapter;
import com.renbevia.info.R;
import com.renbevia.info.utils.SharePlatformItem;

/**
 * 账号绑定列表的一行:平台名与绑定状态;条目放在行的 tag 中,供 onItemClick 读取
 */
public class ShareItemFactory implements ItemAdapter.ItemFactory<SharePlatformItem> {

	private final Context context;

	/** 行的点击由列表的 OnItemClickListener 处理,listener 不挂在行上 */
	public ShareItemFactory(Context context, View.OnClickListener listener) {
		this.context = context;
	}

	@Override
	public View getView(LayoutInflater inflater, SharePlatformItem item, int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is. Both texts and the tag are rewritten below, so
		// nothing from the previous item survives.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.item_account_sns, parent, false);
		((TextView) view.findViewById(R.id.account_sns_name)).setText(item.label);
		((TextView) view.findViewById(R.id.account_sns_state)).setText(
				context.getString(item.isBound ? R.string.account_bound : R.string.account_unbound));
		// The tag must hold the current item; otherwise a reused row would still point at an
		// earlier platform when clicked.
		view.setTag(item);
		return view;
	}
}
