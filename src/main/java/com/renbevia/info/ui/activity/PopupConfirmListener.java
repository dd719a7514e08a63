/*
 * OK button of a push-message dialog: closes the dialog through its builder, then finishes the
 * host activity.
 */
package com.renbevia.info.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;

import com.renbevia.app.widget.dialog.AlertDialogBuilder;

/**
 * 推送对话框的确定:关闭对话框与界面
 */
public class PopupConfirmListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private final AlertDialogBuilder builder;

	public PopupConfirmListener(Activity activity, AlertDialogBuilder builder) {
		this.activity = activity;
		this.builder = builder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closed before finish, so the dialog is no longer showing when the activity goes away.
		builder.dismiss();
		activity.finish();
	}
}
