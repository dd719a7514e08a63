/*
 * Lets the user pick images from the device's media store in a gallery strip and upload the ones
 * they tick. onCreate wires the two buttons and calls showImages, which reads image file paths
 * (optionally filtered by the "whereSQL" extra) and hands them to GAdapter. GAdapter keeps a
 * per-position checked array and adds or removes paths in the activity's hasCheckImgsPath as
 * checkboxes toggle. The upload button passes that list to an UploadPictureTask, whose clickOk
 * returns its intent as RESULT_OK and finishes; cancel finishes with RESULT_CANCELED.
 */
package com.elvedex.ycwb.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.ImageCache;
import com.elvedex.ycwb.io.cache.ImageCache.ImageCacheParams;
import com.elvedex.ycwb.io.cache.ImageResizer;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.task.UploadPictureTask;
import com.elvedex.ycwb.utils.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UploadPictureActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "UploadBaoliaoPic";

	private Button btn_upload;
	private Button btn_cancel;
	private Gallery gallery;
	private Cursor photoCursor;
	/**
	 * File paths from the cursor's DATA column, in the query's descending _ID order; the same list
	 * backs the adapter.
	 */
	private List<String> imgsPath;
	/**
	 * Paths the user has ticked; it stays null when the query found no images, which lets onClick
	 * tell "no pictures" apart from "nothing selected".
	 */
	private List<String> hasCheckImgsPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baoliao_upload);
		btn_upload = (Button) findViewById(R.id.btn_baoliao_ok);
		btn_cancel = (Button) findViewById(R.id.btn_baoliao_cancel);
		btn_upload.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		showImages();
	}

	private void showImages() {
		String whereSQL = getIntent().getStringExtra("whereSQL");
		// An empty extra means no selection clause, so every image under external content is
		// returned.
		if (whereSQL.equals(""))
			whereSQL = null;

		// The projection is _ID and DATA, and ordering by _ID descending puts higher ids first.
		photoCursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA }, whereSQL, null,
				MediaStore.Images.Media._ID + " desc ");
		imgsPath = new ArrayList<String>();
		while (photoCursor.moveToNext()) {
			imgsPath.add(photoCursor.getString(photoCursor
					.getColumnIndex(MediaStore.Images.Media.DATA)));
		}
		// The toast wording depends on whether a filter was given.
		if (imgsPath.size() == 0) {
			if (whereSQL == null) {
				ToastUtil.showShortTimeMsg("sd卡中无图片!");
			} else {
				ToastUtil.showShortTimeMsg("相册中无图片!");
			}
		} else {
			// The GAdapter constructor below replaces this with an ArrayList.
			hasCheckImgsPath = new LinkedList<String>();
			photoCursor.close();
			gallery = (Gallery) findViewById(R.id.gallery_baoliao_pics);
			gallery.setAdapter(new GAdapter(imgsPath));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_baoliao_ok:
			// Null means showImages found no images and never built the adapter.
			if (hasCheckImgsPath == null) {
				ToastUtil.showShortTimeMsg("对不起.相册中没有图片.");
				return;
			} else if (hasCheckImgsPath.size() == 0) {
				ToastUtil.showShortTimeMsg("请选择要上传的图片.");
				return;
			}
			for (String filepath : hasCheckImgsPath) {
				L.i(TAG, "已选文件途径 : " + filepath);
			}
			// The selected paths go to the task as varargs; the upload address comes from the
			// "uploadUrl" extra.
			new UploadPictureTask(this) {

				@Override
				protected void clickOk(final Intent intent) {
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				protected String getUploadPicUrl() {
					return getIntent().getStringExtra("uploadUrl");
				}

			}.execute(hasCheckImgsPath.toArray(new String[hasCheckImgsPath
					.size()]));
			break;
		case R.id.btn_baoliao_cancel:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		}

	}

	/**
	 * Binds each path to a row with a thumbnail and a checkbox; selection is kept both in checks
	 * (by position) and in the activity's path list.
	 */
	class GAdapter extends GenericListAdapter<String> {
		private ImageWorker imageWorker;
		private Map<String, SoftReference<Bitmap>> bitmaps;
		/**
		 * One flag per position, sized to the list; it is the source of the checkbox state because
		 * row views are reused.
		 */
		private boolean checks[];

		public GAdapter(List<String> imgsPath) {
			super(imgsPath);
			hasCheckImgsPath = new ArrayList<String>();
			bitmaps = new HashMap<String, SoftReference<Bitmap>>();
			checks = new boolean[imgsPath.size()];

			// Thumbnails are decoded at 200x200 and cached in memory only, since the disk cache is
			// disabled.
			imageWorker = new ImageResizer(mContext, 200, 200);
			ImageCacheParams params = new ImageCacheParams(null);
			params.diskCacheEnabled = false;
			imageWorker.setImageCache(new ImageCache(mContext, params));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) LayoutInflater.from(mContext)
						.inflate(R.layout.baoliao_upload_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_baoliao_pic);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.iv_baoliao_chk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageWorker.loadImage(mList.get(position), holder.image);
			// A reused row still shows the previous position's state until it is set here from
			// checks. Its old listener (for the previous position) is dropped first, so setting
			// the state does not change that position's selection.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked(checks[position]);
			holder.checkbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Only user toggles reach here, so ticking position 3 adds its path
							// once and unticking removes it again.
							if (isChecked) {
								hasCheckImgsPath.add(mList.get(position));
							} else {
								hasCheckImgsPath.remove(mList.get(position));
							}
							checks[position] = isChecked;
						}
					});

			return convertView;
		}

		class ViewHolder {
			ImageView image;
			CheckBox checkbox;
		}

	}

}
