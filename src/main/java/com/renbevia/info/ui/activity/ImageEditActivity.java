/*
 * Edits a list of images that carry descriptions. The caller passes the starting ImageItem list
 * under "extra_data" and the limit under "extra_data1". Each item gets a row in imageContainer,
 * and the images list, the itemViews map and the count in the title are updated together. The add
 * button opens ImagePicker while below the limit. A picked camera or gallery path goes to
 * ImageOptionActivity, and a result with request code 707 adds an item from the path it returns.
 * The menu button returns the list with RESULT_OK, while the back button finishes without setting
 * a result.
 */
package com.renbevia.info.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.app.KActivity;
import com.renbevia.app.bitmap.decode.BitmapDecoder;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.FileUtils;
import com.renbevia.app.util.ToastUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.ClickHandler;
import com.renbevia.info.R;
import com.renbevia.info.ui.ImageOptionActivity;
import com.renbevia.info.utils.ImagePicker;
import com.renbevia.widget.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageEditActivity extends KActivity implements View.OnClickListener,ClickHandler{
	private TitleView titleView = null;
	private LinearLayout imageContainer = null;
	private ImagePicker imagePicker = null;
	private List<ImageItem> images = null;
	private Map<ImageItem, View>  itemViews = null;
	/**
	 * onCreate replaces this with extra_data1. If that key is missing, Bundle.getInt gives 0, and
	 * the add button then only shows the limit toast.
	 */
	private int maxCount = 10;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editimage);
		
		titleView = ViewUtils.findView(this, R.id.imagedit_titleview);
		titleView.setOnClickListener(this);
		titleView.getTitle().setPadding(getResources().getDimensionPixelSize(R.dimen.media), 0, 0, 0);
		ViewUtils.bindClick(this, R.id.editimage_addimage_imgbtn, this);
		imageContainer = ViewUtils.findView(this, R.id.editimage_ll_container);
		
		imagePicker = new ImagePicker(this);
		images = new ArrayList<ImageItem>();
		
		// getExtras must not be null, so the caller always has to supply extras.
		maxCount = getIntent().getExtras().getInt("extra_data1");
		titleView.setTitleText(getString(R.string.edit_image_num,0,maxCount));
		addImages((List<ImageItem>)getIntent().getExtras().getSerializable("extra_data"));
	}
	
	@Override
	public void onClick(View v) {
		// id of the title view's back button
		if (v.getId() == com.renbevia.app.R.id.titleView_home) {
			hideKeyboard();
			finish();
		}
		
		// id of the title view's second button
		if (v.getId() == com.renbevia.app.R.id.titleView_menu) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			// images is the ArrayList built in onCreate, which implements Serializable.
			b.putSerializable("extra_data", (Serializable)images);
			i.putExtras(b);
			setResult(RESULT_OK, i);
			hideKeyboard();
			finish();
		}
		
		if (v.getId() == R.id.editimage_addimage_imgbtn) {
			// With maxCount 10, a tenth image blocks further picks (10 >= 10), while nine still
			// opens the picker.
			if (null != images && images.size() >= maxCount) {
				ToastUtils.show(getString(R.string.edit_image_too_much, maxCount));
			} else {
				imagePicker.pickImage();
			}
		}
		
		if (v.getId() == R.id.editimge_items_img_delete) {
			// The tag is the ImageItem set on this delete icon in createItemView.
			ImageItem item = (ImageItem)v.getTag();
			removeImage(item);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK ==  resultCode) {
			switch (requestCode) {
				case ImagePicker.REQUEST_CAMERA:
				case ImagePicker.REQUEST_GALLERY:
					String attachPath = imagePicker.getImagePath(requestCode, resultCode, data);
					// TextUtils.isEmpty covers both a null and an empty path.
					if (TextUtils.isEmpty(attachPath)) {
						ToastUtils.show(R.string.edit_image_err);
					} else {
						ImageOptionActivity.start(this, attachPath);
					}
					return;
				case 707:
					// An OK result here is expected to carry an Intent with the path under
					// extra_data.
					String imgPath = data.getStringExtra("extra_data");
					ImageItem imageItem = new ImageItem(imgPath);
					addImage(imageItem);
					return;
				default:;
			}
		}
		
		// Results that are not OK, or that carry other request codes, fall through to the
		// superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Only the description field that holds focus gets its soft input hidden. itemViews stays null
	 * until the first row is made.
	 */
	private void hideKeyboard() {
		if (null != itemViews) {
			for (Map.Entry<ImageItem, View> entry : itemViews.entrySet()) {
				View descriptionView = entry.getValue().findViewById(R.id.editimge_items_edit_desc);
				if (descriptionView.isFocused()) {
					ActivityUtils.hideSoftInput(this, descriptionView);
				}
			}
		}
	}
	
	private void addImages(List<ImageItem> images) {
		if (null != images) {
			for (ImageItem item : images) {
				addImage(item);
			}
		}
	}
	
	private void addImage(ImageItem item) {
		if (null != item) {
			imageContainer.addView(createItemView(item));
			images.add(item);
			titleView.setTitleText(getString(R.string.edit_image_num,images.size(),maxCount));
		}
	}
	
	private void removeImage(ImageItem item) {
		if (null != item) {
			imageContainer.removeView(itemViews.get(item));
			images.remove(item);
			titleView.setTitleText(getString(R.string.edit_image_num,images.size(),maxCount));
		}
	}
	
	private View createItemView(ImageItem item) {
		// The row is inflated without a parent and mapped to its item before it is wired, so
		// removeImage can find it later.
		View rootView = getLayoutInflater().inflate(R.layout.editimage_items, null);
		if (null == itemViews) {
			itemViews = new HashMap<ImageItem, View>();
		}
		itemViews.put(item, rootView);
		ImageView imageHead = ViewUtils.findView(rootView, R.id.editimge_items_img_image);
		ImageView imageDelete = ViewUtils.findView(rootView, R.id.editimge_items_img_delete);
		EditText description = ViewUtils.findView(rootView, R.id.editimge_items_edit_desc);
		TextView textSize = ViewUtils.findView(rootView, R.id.editimge_items_size_text);
		int height = getResources().getDimensionPixelSize(R.dimen.editimage_item_height);
		// The bitmap is decoded with both bounds set to the row height.
		Bitmap photoBmp = BitmapDecoder.decode(item.imgPath, height, height);
		imageHead.setImageBitmap(photoBmp);
		
		imageDelete.setOnClickListener(this);
		imageDelete.setTag(item);
		textSize.setText(FileUtils.getFormattedSize(item.imgPath));
		description.setText(item.imgDesc);
		// A separate DescriptionWatcher is given this activity and this row's item.
		description.addTextChangedListener(new DescriptionWatcher(this, item));
		return rootView;
	}

}
