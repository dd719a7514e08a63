/*
 * Keeps the remaining-character counter under the share text in step with every edit.
 */
package com.renbevia.info.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.renbevia.info.R;

/**
 * 分享内容变化时更新剩余字数(上限 100)
 */
class ShareTextWatcher implements TextWatcher {

	private final ShareActivity activity;

	ShareTextWatcher(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Remaining count is 100 minus the current length, e.g. 30 characters shows 70. Past 100
		// the count goes negative, e.g. 120 characters shows -20.
		activity.wordsLeftText.setText(activity.getString(R.string.share_wordleft, 100 - s.length()));
	}
}
