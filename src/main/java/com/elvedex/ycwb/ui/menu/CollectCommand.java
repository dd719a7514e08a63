/*
 * Shows MenuDialogFragment in its MENU_COLLECT mode for one Collect item. The item is passed in a
 * Bundle under EXTRA_COLLECT, and the dialog is shown on the activity's support fragment manager
 * with the menu_collect string as its tag. Each execute call builds a new Bundle and a new dialog.
 */
package com.elvedex.ycwb.ui.menu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.ui.fragment.dialog.MenuDialogFragment;

public class CollectCommand implements Command {
	private Collect collect;
	private FragmentActivity activity;

	public CollectCommand(FragmentActivity activity, Collect collect) {
		this.activity = activity;
		this.collect = collect;
	}

	@Override
	public void execute() {
		Bundle bundle = new Bundle();
		bundle.putSerializable(MenuDialogFragment.EXTRA_COLLECT, collect);
		MenuDialogFragment.instance(bundle, MenuDialogFragment.MENU_COLLECT)
				.show(activity.getSupportFragmentManager(),
						activity.getString(R.string.menu_collect));
	}
}
