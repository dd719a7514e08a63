/*
 * Runs the update check off the main thread through JsonFetcher.fetcherUpdate, using the
 * parameters from PhoneInfo.buildIndexParams, then reacts on the main thread. A null Update means
 * the check failed, and flag true means an update is offered.
 */
package com.elvedex.ycwb.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.IndexPage.Update;
import com.elvedex.ycwb.ui.fragment.dialog.UpdateDialogFragment;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

/**
 * 检查新版本:向 url 报告本机版本,有新版本时弹出更新提示(UpdateDialogFragment),否则提示已是最新;
 * silent 时只在有新版本时提示
 */
public class VersionTask extends AsyncTask<Void, Void, Update> {
	private static final String TAG = "VersionTask";

	private final Context mContext;
	private final String mUrl;
	private final boolean mSilent;

	public VersionTask(Context context, String url, boolean silent) {
		mContext = context;
		mUrl = url;
		mSilent = silent;
	}

	@Override
	protected Update doInBackground(Void... params) {
		return JsonFetcher.fetcherUpdate(mUrl, PhoneInfo.buildIndexParams(mContext));
	}

	@Override
	protected void onPostExecute(Update result) {
		// Logs null when the check failed, otherwise the flag.
		L.d(TAG, "update => " + (result == null ? null : result.flag));
		if (result == null) {
			if (!mSilent) {
				ToastUtil.showShortTimeMsg("检查版本失败.");
			}
		} else if (result.flag) {
			// mContext must be a FragmentActivity whenever an update is found, because the dialog
			// is shown through its support fragment manager.
			new UpdateDialogFragment(result).show(((FragmentActivity) mContext).getSupportFragmentManager(), "提示");
		} else if (!mSilent) {
			ToastUtil.showShortTimeMsg("当前版本已经是最新版本.");
		}
	}
}
