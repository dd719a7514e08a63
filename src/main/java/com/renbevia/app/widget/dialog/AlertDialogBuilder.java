/*
 * Wraps AlertDialog.Builder with setters that can be chained, and keeps the dialog that show
 * creates so that a later dismiss, for example from a button listener, can close it.
 */
package com.renbevia.app.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示框:标题、内容、确定/取消按钮
 */
public class AlertDialogBuilder {

	private final AlertDialog.Builder builder;
	/**
	 * Stays null until show runs, so a dismiss before show does nothing.
	 */
	private AlertDialog dialog = null;

	public AlertDialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public AlertDialogBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialogBuilder setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public void show() {
		// Each call builds and shows a new dialog, and only the latest one is kept for dismiss.
		dialog = builder.show();
	}

	public void dismiss() {
		if (null != dialog) {
			dialog.dismiss();
		}
	}
}
