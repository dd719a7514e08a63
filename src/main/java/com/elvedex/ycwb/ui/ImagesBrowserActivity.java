/*
 * Shows a list of images full-screen on a black background by hosting ImagesBrowserFragment, which
 * starts at the index given in the intent. On a configuration change the current index is retained
 * and the fragment is rebuilt at that position. The back key first resets any zoom before normal
 * back handling.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.ui.fragment.ImagesBrowserFragment;
import com.elvedex.ycwb.ui.widget.imagezoom.ImageViewTouch;

import java.io.Serializable;
import java.util.List;

public class ImagesBrowserActivity extends BaseActivity {

	private static final String TAG = "ImagesBrowserActivity";

	private ImagesBrowserFragment mImagesBrowserFragment;

	private List<PrettyImage.Image> mImages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag is set on the window before the superclass sets anything up.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		L.e(TAG, "onCreate");
		mImages = (List<PrettyImage.Image>) getIntent().getSerializableExtra(
				"imagesUrl");
		int imageIndex = getIntent().getIntExtra("imageIndex", 0);
		findViewById(android.R.id.content).setBackgroundColor(Color.BLACK);
		// A retained index overrides the intent's index: launched at 0 and swiped to 3, a rotation
		// reopens at 3.
		if (getLastCustomNonConfigurationInstance() != null) {
			imageIndex = (Integer) getLastCustomNonConfigurationInstance();
		}
		mImagesBrowserFragment = ImagesBrowserFragment.instance(mImages,
				imageIndex);
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, mImagesBrowserFragment).commit();
	}

	public static void launch(Activity a, List<PrettyImage.Image> images,
			int imageIndex) {
		Intent intent = new Intent(a, ImagesBrowserActivity.class);
		// These extra keys must match the ones onCreate reads, and the list must be serializable.
		intent.putExtra("imagesUrl", (Serializable) images);
		intent.putExtra("imageIndex", imageIndex);
		a.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ImageViewTouch ivt = mImagesBrowserFragment
					.getCurrentImageViewTouch();
			// A zoomed-in image is animated back to scale 1.0 and the key is consumed, so a second
			// back press is needed to leave.
			if (ivt != null && ivt.getScale() > 1.0f) {
				ivt.zoomTo(1.0f, 200);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The value returned here is what onCreate gets from getLastCustomNonConfigurationInstance
		// after a configuration change.
		return mImagesBrowserFragment.getCurrentImageIndex();
	}
}
