/*
 * A PopShareMenu with string items. It has no state of its own, and construction is left to the
 * base class with the context and inflater.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.renbevia.widget.PopShareMenu;

/**
 * 图集界面的菜单(分享、收藏、下载)
 */
class ImageShareMenu extends PopShareMenu<String> {

	ImageShareMenu(Context context, ImageBrowseActivity activity, LayoutInflater inflater) {
		super(context, inflater);
	}
}
