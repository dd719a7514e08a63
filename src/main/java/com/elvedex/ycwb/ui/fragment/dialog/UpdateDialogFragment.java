/*
 * Asks whether to download a new version. On yes, it starts the download through the application
 * with the update's url and a name taken from it; either button closes the dialog. The update
 * travels in the fragment's arguments, which the no-argument constructor leaves unset.
 */
package com.elvedex.ycwb.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.io.model.IndexPage;

public class UpdateDialogFragment extends SherlockDialogFragment {

	/**
	 * Filled from the arguments in onCreateDialog and read by the positive button's handler.
	 */
	private IndexPage.Update update;

	/**
	 * 为了保持UpdateDialogFragment的无参构造函数
	 */
	public UpdateDialogFragment() { }
	/**
	 * The update is kept in the arguments, not in a field, so onCreateDialog can read it back from
	 * there.
	 */
	public UpdateDialogFragment(IndexPage.Update update) {
		Bundle args = new Bundle();
		args.putSerializable("update", update);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		update = (IndexPage.Update) getArguments().getSerializable("update");
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("更新提示")
				.setMessage("有新版本，是否下载更新?")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The second argument is the text between the url's last "/" and
								// its last "."; a url ending in /files/ycwb_v2.apk gives ycwb_v2.
								MaxTApplication.getInstance().startDownload(
										update.url,
										update.url.substring(
												update.url.lastIndexOf("/") + 1,
												update.url.lastIndexOf(".")));
								UpdateDialogFragment.this.dismiss();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Declining only closes the dialog; nothing else is started.
								UpdateDialogFragment.this.dismiss();
							}
						});

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
