/*
 * A progress dialog that the user can always close with the back key.
 */
package com.renbevia.app.view.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的提示框
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(true);
	}
}
