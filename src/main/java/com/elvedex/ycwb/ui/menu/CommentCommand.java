/*
 * Opens MenuDialogFragment in MENU_COMMENT mode for one NewsContent, which reaches the dialog as a
 * serializable Bundle extra under EXTRA_NEWSCONTENT. The dialog is shown through the activity's
 * support fragment manager and tagged with the menu_comment string.
 */
package com.elvedex.ycwb.ui.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.ui.fragment.dialog.MenuDialogFragment;

public class CommentCommand implements Command {
	FragmentActivity mFragmentActivity;
	private NewsContent mNewsContent;

	public CommentCommand(FragmentActivity activity, NewsContent newsContent) {
		this.mFragmentActivity = activity;
		this.mNewsContent = newsContent;
	}

	@Override
	public void execute() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(MenuDialogFragment.EXTRA_NEWSCONTENT, mNewsContent);
		MenuDialogFragment.instance(bundle, MenuDialogFragment.MENU_COMMENT).show(
				mFragmentActivity.getSupportFragmentManager(),
				mFragmentActivity.getString(R.string.menu_comment));
	}
}
