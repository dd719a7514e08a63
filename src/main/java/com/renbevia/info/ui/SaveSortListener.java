/*
 * Positive button of the save-order dialog: closes the dialog, then has the channel sort screen
 * save its order.
 */
package com.renbevia.info.ui;

import android.content.DialogInterface;

import com.renbevia.app.widget.dialog.AlertDialogBuilder;

/**
 * 返回时询问保存排序:保存(带结果关闭)
 */
class SaveSortListener implements DialogInterface.OnClickListener {

	private final ChannelSortActivity activity;
	private final AlertDialogBuilder dialog;

	SaveSortListener(ChannelSortActivity activity, AlertDialogBuilder dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		// Dismissed first, so the dialog is gone before saveSortResult runs.
		dialog.dismiss();
		activity.saveSortResult();
	}
}
