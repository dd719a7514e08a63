/*
 * A dialog button handler that closes the confirmation dialog and then the sort screen.
 */
package com.renbevia.info.ui;

import android.content.DialogInterface;

import com.renbevia.app.widget.dialog.AlertDialogBuilder;

/**
 * 返回时询问保存排序:放弃(不带结果关闭)
 */
class DiscardSortListener implements DialogInterface.OnClickListener {

	private final ChannelSortActivity activity;
	private final AlertDialogBuilder dialog;

	DiscardSortListener(ChannelSortActivity activity, AlertDialogBuilder dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// The dialog is dismissed before finish so that its window does not outlive the activity.
		dialog.dismiss();
		activity.finish();
	}
}
