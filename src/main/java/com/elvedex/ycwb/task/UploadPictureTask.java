/*
 * Compresses and uploads each image path in turn behind a modal progress dialog, then collects the
 * URLs the server returns. Subclasses supply the upload URL and the action taken when the user
 * confirms the result. Progress has two kinds of update: a positive index with a total changes the
 * message, while -1 with a byte count moves the bar. Cancellation sets isCancelUpload, which both
 * the per-file loop and the streaming loop check. The result is null when any upload gets no
 * response; otherwise it is an array whose rejected entries stay null.
 */
package com.elvedex.ycwb.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.MaxTFileDirectory;
import com.elvedex.ycwb.utils.StreamUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.FileEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片异步对象 上传成功返回url的数组
 * 
 */
public abstract class UploadPictureTask extends
		AsyncTaskEx<String, Integer, String[]> {

	private static final String TAG = "UploadPicAsyncTask";
	/**
	 * Kept in a field so onCancelled can reach the entity of the upload in progress.
	 */
	private FileEntity reqEntity;
	private ProgressDialog uploadProgressDialog;
	private boolean isCancelUpload = false;
	private String[] picsPath;
	private Activity mActivity;

	public UploadPictureTask(Activity activity) {
		this.mActivity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// 弹出提示上传图片对话框
		uploadProgressDialog = new ProgressDialog(mActivity);
		uploadProgressDialog.setTitle("正在上传图片");
		// 点返回按钮不能取消
		uploadProgressDialog.setCancelable(false);
		uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadProgressDialog.setMessage("正在初始化...");
		// 为进度条设置取消按钮
		uploadProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isCancelUpload = true;
						// The flag stops the file loop and the byte loop at their next check.
						UploadPictureTask.this.cancel(true);
					}
				});

		uploadProgressDialog.show();
	}

	@Override
	protected String[] doInBackground(final String... imgsPath) {
		this.picsPath = imgsPath;
		String[] imgsUrl = new String[imgsPath.length];
		for (int i = 0; i < imgsPath.length; i++) {
			// 一共有多少照片,当前是第几张
			publishProgress(i + 1, imgsPath.length);
			if (isCancelUpload) {
				break;// 如果已取消,则跳出循环
			}
			String responseJSON = null;
			FileOutputStream fos = null;
			File f = new File(imgsPath[i]);
			// The compressed copy goes in the cache directory with a leading underscore, e.g.
			// photo.jpg becomes _photo.jpg.
			File tempF = new File(MaxTFileDirectory.getCacheDirectory(), "_"
					+ f.getName());
			try {
				// 缓存压缩后的图片
				fos = new FileOutputStream(tempF);
				Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				// Re-encodes the image as JPEG at quality 30. If decoding or writing fails, the
				// exception is caught below, responseJSON stays null and the whole run ends with a
				// null result.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos);
				// writeTo is overridden to send the file in 2048-byte chunks, so each chunk
				// reports progress and the loop can stop on cancel.
				reqEntity = new FileEntity(tempF, "binary/octet-stream") {
					@Override
					public void writeTo(final OutputStream outstream)
							throws IOException {
						if (outstream == null) {
							throw new IllegalArgumentException(
									"Output stream may not be null");
						}
						InputStream instream = new FileInputStream(file);
						// The stream's available byte count sets the bar maximum, so bar progress
						// is measured in bytes.
						uploadProgressDialog.setMax(instream.available());
						try {
							byte[] tmp = new byte[2048];
							int l, uploadLen = 0;
							while (!isCancelUpload
									&& (l = instream.read(tmp)) != -1) {
								outstream.write(tmp, 0, l);
								uploadLen += l;
								// -1 marks a bar update carrying bytes sent so far, e.g. 4096
								// after two full chunks.
								publishProgress(-1, uploadLen);
							}
							outstream.flush();
						} finally {
							StreamUtil.close(instream);
							StreamUtil.close(outstream);
						}
					}
				};
				// 开始上传
				responseJSON = HttpFetcher.upload(getUploadPicUrl(),
						reqEntity);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ConnectTimeoutException e) {// 连接超时
				L.e(TAG, e);
				return null;

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The temp file is deleted only when its output stream was opened.
				if (fos != null) {
					try {
						fos.close();
						if (tempF != null) {
							tempF.delete();// 删除缓存文件
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Any image without a response throws away the URLs gathered so far and ends the loop.
			// onPostExecute then shows this null result as a timeout.
			if(responseJSON == null){
				imgsUrl = null;
				break;
			}
			try {
				JSONObject jo = new JSONObject(responseJSON);
				// A false flag leaves this slot null, which onPostExecute reports as a partial
				// rejection.
				if (jo.getBoolean("flag")) {
					imgsUrl[i] = jo.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return imgsUrl;

	}

	/**
	 * 任务取消的回调
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		UploadPictureTask.this.cancel(true);
		L.d(TAG, "取消上传图片!");
		if (reqEntity != null) {
			try {
				reqEntity.consumeContent();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void onPostExecute(final String[] imgsUrl) {
		super.onPostExecute(imgsUrl);
		// Null means some image got no response. The dialog stays open, and its button is
		// relabelled so the user can dismiss it.
		if (imgsUrl == null) {
			uploadProgressDialog.setMessage("网络连接超时,上传失败,请重试.");
			// 改变触发的取消任务button
			uploadProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setText("确定");
			uploadProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadProgressDialog.dismiss();
						}
					});
			ToastUtil.showLongTimeMsg("服务器无响应,上传图片失败!");
		} else {
			// Any null slot, e.g. [url1, null], selects the partial-failure message.
			uploadProgressDialog.setMessage(Arrays.asList(imgsUrl).contains(null) ? "部分图片被服务器拒绝,上传失败!" : "全部上传成功!");
			// 改变触发的取消任务button
			uploadProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setText("确定");
			// Replacing the button's view listener keeps the dialog open until the user clicks.
			// The click then dismisses it and passes both the URLs and the original paths to
			// clickOk.
			uploadProgressDialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							uploadProgressDialog.dismiss();
							Intent intent = new Intent();
							intent.putExtra("picsUrl", imgsUrl);
							intent.putExtra("picsPath", picsPath);
							for (int i = 0; i < imgsUrl.length; i++) {
								L.i(TAG, "result-->" + imgsUrl[i]);
							}
							clickOk(intent);
						}
					});
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (values[0] == -1) {
			// =-1表示当前要更新的是滚动条
			uploadProgressDialog.setProgress(values[1]);
		} else {
			uploadProgressDialog.setMessage("一共有" + values[1] + "张图片."
					+ "\n正在压缩并上传第" + values[0] + "张图片...");
		}
	}

	/**
	 * 上传图片的地址
	 * 
	 * @return
	 */
	protected abstract String getUploadPicUrl();

	/**
	 * 点击对话框的确认按钮后 要执行的操作
	 */
	protected abstract void clickOk(Intent intent);

}
