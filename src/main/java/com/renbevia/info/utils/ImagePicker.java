/*
 * Offers camera or gallery, starts the matching activity for a result, and turns the returned
 * result into a file path. The host activity must pass its onActivityResult arguments to
 * getImagePath on this same instance, since the camera path is stored in it.
 */
package com.renbevia.info.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbevia.app.AppConfig;

import java.io.File;

/**
 * 取图片:拍照(请求码 705)或从相册选(706),结果由 getImagePath 得到文件路径
 */
public class ImagePicker implements DialogInterface.OnClickListener {

	public static final int REQUEST_CAMERA = 705;
	public static final int REQUEST_GALLERY = 706;

	private final Activity activity;
	/**
	 * Set just before the camera starts; getImagePath checks it when the result comes back.
	 */
	private String cameraPath = null;

	public ImagePicker(Activity activity) {
		this.activity = activity;
	}

	/** 让用户选拍照或相册 */
	public void pickImage() {
		new AlertDialog.Builder(activity).setItems(new String[] { "拍照", "相册" }, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (0 == which) {
			// The millisecond timestamp gives each shot a new file name, e.g. camera_1000.jpg at
			// time 1000.
			cameraPath = new File(AppConfig.getImageDir(), "camera_" + System.currentTimeMillis() + ".jpg").getPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		}
	}

	/** 拍照或选图结果的文件路径,没有时为 null */
	public String getImagePath(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results give null for either source.
		if (Activity.RESULT_OK != resultCode) {
			return null;
		}
		if (REQUEST_CAMERA == requestCode) {
			// The camera writes to cameraPath itself, so success means that file now exists. The
			// intent data is not used.
			return null != cameraPath && new File(cameraPath).exists() ? cameraPath : null;
		}
		// Any request code other than REQUEST_CAMERA is treated as a gallery result.
		Uri uri = null == data ? null : data.getData();
		if (null == uri) {
			return null;
		}
		// File URIs already carry the path; content URIs are looked up below.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Asks the provider for the DATA column. A null cursor, no row, or a null column value all
		// give null.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (null == cursor) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
