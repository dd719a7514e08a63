/*
 * Copies the description field's text into its image item after every edit, so the item always
 * holds the latest text.
 */
package com.renbevia.info.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 把输入的描述写回图片条目
 */
class DescriptionWatcher implements TextWatcher {

	private final ImageItem item;

	DescriptionWatcher(ImageEditActivity activity, ImageItem item) {
		this.item = item;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A field that has been emptied stores an empty string, not null.
		item.imgDesc = s.toString();
	}
}
