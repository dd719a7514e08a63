/*
 * Negative button of the unbind dialog: only dismisses it, leaving the binding and the list
 * unchanged.
 */
package com.renbevia.info.ui;

import android.content.DialogInterface;

/**
 * 取消解除绑定:只关闭提示框
 */
public class UnbindCancelListener implements DialogInterface.OnClickListener {

	public UnbindCancelListener(AccountSnsActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
