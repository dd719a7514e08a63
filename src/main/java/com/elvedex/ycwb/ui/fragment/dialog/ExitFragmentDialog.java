/*
 * Shows a two-button confirmation dialog. The positive button logs and calls
 * MaxTApplication.exitSystem; the negative button has no listener, so it only closes the dialog.
 */
package com.elvedex.ycwb.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.debug.L;

/**
 * 退出程序确认框:确定后关闭所有界面并结束进程(MaxTApplication.exitSystem)
 */
public class ExitFragmentDialog extends SherlockDialogFragment {

	private static final String TAG = "ExitFragmentDialog";

	/**
	 * Plain factory with no arguments bundle; every call builds a new fragment.
	 */
	public static ExitFragmentDialog instance() {
		return new ExitFragmentDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built from getActivity(), so the fragment must be attached when the framework asks for
		// the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("确定要退出程序吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						L.d(TAG, "退出程序");
						MaxTApplication.getInstance().exitSystem();
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
