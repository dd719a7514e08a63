/*
 * Shows a preview of a local image and offers two upload buttons, one for the original and one for
 * a compressed copy, and each runs as a task. start opens the screen for a result and passes the
 * path in "extra_data". Each click shows the one shared loading dialog and hands a task to the
 * base class's execute. compressImage writes a shrunk JPEG and sets compressedPath, which
 * returnResult puts into the result intent before finishing.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.renbevia.app.AppConfig;
import com.renbevia.app.KActivity;
import com.renbevia.app.bitmap.decode.BitmapDecoder;
import com.renbevia.app.view.dialog.LoadingDialog;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ImageUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.ClickHandler;
import com.renbevia.info.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片浏览界面
 * </p>
 * 
 * 
 */
public class ImageOptionActivity extends KActivity implements View.OnClickListener, ClickHandler{

	private ImageView imageView = null;
	private String imagePath = null, compressedPath = null;
	LoadingDialog progressDialog = null;
	
	/**
	 * The path is attached only when it is non-empty; without it, onCreate shows no preview and
	 * imagePath stays null. The caller gets the outcome in onActivityResult with request code 707.
	 */
	public static void start(Activity activity, String imagePath){
		Intent intent = new Intent();
		intent.setClass(activity, ImageOptionActivity.class);
		if(!TextUtils.isEmpty(imagePath)){
			Bundle bundle = new Bundle();
			bundle.putString("extra_data", imagePath);
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, 707);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optionimage);
		
		imageView = (ImageView) ViewUtils.findView(this, R.id.viewimage_img);
		ViewUtils.bindClick(this, R.id.viewimage_imgbtn_origupload, this);
		ViewUtils.bindClick(this, R.id.viewimage_imgbtn_compresupload, this);
		if(getIntent() != null && getIntent().getExtras() != null){
			imagePath = getIntent().getExtras().getString("extra_data");
			imageView.setImageBitmap(BitmapDecoder.decode(imagePath, 480, 800));
		}
		// The returned dialog is not used here; the call only creates progressDialog so that
		// onClick can show it.
		getProgressDialog();
	}
	
@SuppressWarnings("deprecation")
	private Dialog getProgressDialog() {
		// Lazily builds a single dialog per activity, and later calls return that same instance.
		if(progressDialog != null) return progressDialog;
		
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage("正在处理");
		return progressDialog;
	}

	@Override
	public void onClick(View v) {
		progressDialog.show();
		if(R.id.viewimage_imgbtn_compresupload == v.getId()){
			uploadCompressed();
		}
		if(R.id.viewimage_imgbtn_origupload == v.getId()){
			uploadOriginal();
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	final void returnResult(){
		Intent resultIntent = new Intent();
		// compressedPath is null unless compressImage has run on this activity.
		resultIntent.putExtra("extra_data", compressedPath);
		setResult(RESULT_OK, resultIntent);
		finish();
	}
	//压缩图像并上传
	private void uploadCompressed(){
		execute(new CompressUploadTask(this));
	}
	
	private void uploadOriginal(){
		
		execute(new OriginalUploadTask(this));
	}
	
	
	void compressImage(boolean recompress, int quality) throws FileNotFoundException{
		int[] displaySizes = ImageUtils.fitSize(ImageUtils.getImageSize(imagePath), 1280);
		// Takes the name between the last slash and the last dot, so "/sdcard/DCIM/photo.jpg"
		// gives "photo". A path with no dot after its last slash makes substring throw.
		String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("."));
		// The millisecond timestamp keeps successive copies of the same source from sharing a
		// name.
		compressedPath = AppConfig.getStoragePath() + "/" + fileName + (System.currentTimeMillis()) + "_cmp.jpg";
		final File compressedFile = new File(compressedPath);
		if(compressedFile.exists())
			compressedFile.delete();
		File cmpFile = null;
		// Each pass re-encodes the source into the same target file. With recompress false it runs
		// once. Otherwise it retries 3 quality points lower while the file is over 102400 bytes,
		// and stops once the lowered quality drops below 30; starting at 36, it tries 36, 33 and
		// 30 at most.
		do{
			cmpFile = ImageUtils.compress(imagePath, compressedPath, displaySizes[0], displaySizes[1], quality);
			quality -= 3;
		}while(cmpFile.length() > 100 * 1024 && quality >= 30 && recompress);
		int[] sizes = ImageUtils.getImageSize(cmpFile.getAbsolutePath());
		AppLogger.debug("cmp size width =" +sizes[0] + ", height =" + sizes[1]);
	}
}
