package com.elvedex.ycwb.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UpdateLogDialogFragment extends SherlockDialogFragment {
	
	public static UpdateLogDialogFragment instance() {
		return new UpdateLogDialogFragment();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reads the raw log in 512-byte chunks and decodes it whole, so a character split between
		// two chunks stays intact. After an IOException the dialog shows whatever text was read
		// before it.
		BufferedInputStream bis = new BufferedInputStream(getResources().openRawResource(R.raw.updatelog));
		ByteArrayOutputStream logs = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int len=0;
		try {
			while ((len = bis.read(buffer)) != -1)
				logs.write(buffer, 0, len);
		} catch (IOException e) {
				e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.update_log)
		.setMessage(logs.toString())
		.setPositiveButton(R.string.sure, null);
		return builder.create();
	}
}
