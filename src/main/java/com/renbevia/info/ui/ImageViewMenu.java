/*
 * A ListPopupMenu with string items for the image viewer; it adds nothing to the base class but
 * its type.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.view.LayoutInflater;

import com.renbevia.widget.ListPopupMenu;

/**
 * 看图界面的菜单(下载)
 */
class ImageViewMenu extends ListPopupMenu<String> {

	ImageViewMenu(Context context, ImageViewActivity activity, LayoutInflater inflater) {
		super(context, inflater);
	}
}
