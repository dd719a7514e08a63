/*
 * Shows a download in a dialog. instance packs title, name, url and path into arguments, and
 * onCreateDialog builds the view and starts DownloadTask. The task writes the body to path while
 * pushing whole-percent updates into the bar. Every way of closing the dialog passes through
 * onDismiss, which cancels a task still running, and a cancelled or failed task deletes its
 * partial file. The finish listener is a plain field set by the caller, and it is called only
 * after a complete download.
 */
package com.elvedex.ycwb.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.StreamUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 带进度的下载框:把url下载到指定文件,成功后回调OnDownloadFinishListener并关闭;
 * 取消或失败时删除未下完的文件
 */
public class DownloadDialogFragment extends SherlockDialogFragment {

	private static final String TAG = "DownloadDialogFragment";

	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_NAME = "name";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_PATH = "path";

	private ProgressBar pb_download;
	private TextView tv_download_progress;
	private DownloadTask mDownloadTask;
	private OnDownloadFinishListener mOnDownloadFinishListener;

	/**
	 * @param title 对话框标题
	 * @param name 显示的下载内容名称
	 * @param url 下载地址
	 * @param path 保存的文件路径
	 */
	public static DownloadDialogFragment instance(String title, String name, String url, String path) {
		DownloadDialogFragment f = new DownloadDialogFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_TITLE, title);
		b.putString(EXTRA_NAME, name);
		b.putString(EXTRA_URL, url);
		b.putString(EXTRA_PATH, path);
		f.setArguments(b);
		return f;
	}

	public void setOnDownloadFinishListener(OnDownloadFinishListener listener) {
		mOnDownloadFinishListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle b = getArguments();
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_download, null);
		((TextView) view.findViewById(R.id.tv_download_name)).setText(b.getString(EXTRA_NAME));
		pb_download = (ProgressBar) view.findViewById(R.id.pb_download);
		tv_download_progress = (TextView) view.findViewById(R.id.tv_download_progress);

		// The task starts once; a dialog rebuilt by the fragment keeps the running one.
		if (mDownloadTask == null) {
			mDownloadTask = new DownloadTask();
			// The thread pool lets the download run beside other AsyncTasks instead of queueing on
			// the default serial executor.
			mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b.getString(EXTRA_URL),
					b.getString(EXTRA_PATH));
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(b.getString(EXTRA_TITLE))
				.setView(view)
				.setNegativeButton("取消", null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancel button, Back and a finished download all end here; only a running task is
		// cancelled.
		if (mDownloadTask != null && mDownloadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Passing true interrupts the worker thread, and the read loop also checks isCancelled
			// between chunks. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so
			// no toast or listener call follows.
			mDownloadTask.cancel(true);
		}
		super.onDismiss(dialog);
	}

	/**
	 * 下载完成的回调,fileName为保存的文件路径
	 */
	public interface OnDownloadFinishListener {
		public void onFinish(String fileName);
	}

	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		private String path;

		@Override
		protected Boolean doInBackground(String... params) {
			// Kept in a field so that onPostExecute can report the path.
			path = params[1];
			File file = new File(path);
			boolean ok = false;
			InputStream in = null;
			OutputStream out = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				conn.setConnectTimeout(20 * 1000);
				conn.setReadTimeout(30 * 1000);
				// Any status other than 200 is treated as a failure before the file is created.
				// The delete below then finds nothing to remove.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				// -1 when the server sends no length: the bar stays indeterminate.
				int total = conn.getContentLength();
				if (file.getParentFile() != null) {
					// Missing parent directories are created. If that fails, FileOutputStream
					// throws an IOException and the download counts as failed.
					file.getParentFile().mkdirs();
				}
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long current = 0;
				int lastPercent = -1;
				for (int n; (n = in.read(buffer)) != -1;) {
					// Checked before each write, so at most one chunk is read after cancellation,
					// and it is never written.
					if (isCancelled()) {
						break;
					}
					out.write(buffer, 0, n);
					current += n;
					// Only a change of whole percent is published. Example: with total 20000 and
					// every read filling the 8192-byte buffer, the steps are 40, 81 and 100.
					if (total > 0 && (int) (current * 100 / total) != lastPercent) {
						lastPercent = (int) (current * 100 / total);
						publishProgress(lastPercent);
					}
				}
				// A loop left through cancellation still counts as a failure, so the partial file
				// is deleted.
				ok = !isCancelled();
			} catch (IOException e) {
				L.w(TAG, "download " + params[0] + " failed: " + e);
			} finally {
				StreamUtil.close(in);
				StreamUtil.close(out);
			}
			// Also covers failures after the file was opened, such as a read error midway.
			if (!ok) {
				// 不保留未下载完成的文件
				file.delete();
			}
			return ok;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			pb_download.setIndeterminate(false);
			pb_download.setProgress(values[0]);
			tv_download_progress.setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			L.d(TAG, "download " + path + (ok ? " finished" : " failed"));
			if (ok) {
				// The listener is optional. Without it, a finished download only closes the
				// dialog.
				if (mOnDownloadFinishListener != null) {
					mOnDownloadFinishListener.onFinish(path);
				}
			} else {
				ToastUtil.showShortTimeMsg("下载失败");
			}
			// Through the dialog, so the fragment is removed allowing state loss (the download
			// may end while the activity is stopped).
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
	}
}
