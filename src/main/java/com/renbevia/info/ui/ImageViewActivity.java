/*
 * Shows a swipeable set of images from a URL list, starting at a chosen index, with a "current of
 * total" indicator. A title-bar menu has a single entry that downloads the image on screen. The
 * extras bundle built by start feeds both the indicator and the ImagePagerFragment. Page changes
 * go to an ImagePageListener built with this activity.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.ui.fragment.ImagePagerFragment;
import com.renbevia.widget.ListPopupMenu;
import com.renbevia.widget.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends KFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImagePagerFragment imageFragment = null;
	TextView indicatorText = null;
	private TitleView titleView = null;
	private int currentIndex = 0;
	int totalCount = 0;
	
	public static void start(Activity activity, List<String> imageUrls, int clickedIndex){
		Intent intent = new Intent(activity, ImageViewActivity.class);
		Bundle bundle = new Bundle();
		// The cast needs the list's runtime type to be Serializable, such as ArrayList; otherwise
		// it throws ClassCastException.
		bundle.putSerializable("extra_data", (Serializable)imageUrls);
		bundle.putInt("extra_flag", clickedIndex);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);
		indicatorText = (TextView) ViewUtils.findView(this, R.id.imageview_indicator_text);
		titleView = (TitleView) ViewUtils.bindClick(this, R.id.imageview_content_title, this);
		titleView.getTitle().setGravity(Gravity.CENTER);
		final Bundle bundle = getIntent().getExtras();
		currentIndex = bundle.getInt("extra_flag");
		final List<String> urls = (List<String>) bundle.getSerializable("extra_data");
		// A missing list counts as zero images.
		totalCount =  urls == null ? 0 : urls.size();
		// The indicator is one-based, so tapping the third of five images passes 3 and 5 to the
		// format string.
		indicatorText.setText(getString(R.string.imageview_indicator, (currentIndex + 1), totalCount));
		
		imageFragment = new ImagePagerFragment();
		imageFragment.setOnPageChangeListener(new ImagePageListener(this));
		// The fragment receives the intent's full extras, so it reads the same URL list and start
		// index as this activity.
		imageFragment.setArguments(getIntent().getExtras());
		replaceFragment(R.id.imageview_content, imageFragment);
	}

	@SuppressWarnings({ "deprecation", "unchecked", "rawtypes"})
	@Override
	public void onClick(View v) {
		// title bar buttons
		if(com.renbevia.app.R.id.titleView_home == v.getId())
			finish();
		else if(com.renbevia.app.R.id.titleView_menu == v.getId()){
			// The popup is built again on every menu tap and holds one item.
			final ListPopupMenu<String> shareMenu = new ImageViewMenu(this, this, getLayoutInflater());
			shareMenu.setOnItemClickListener(this);
			shareMenu.setSelectedIndex(-1);
			final List<String> items = new ArrayList<String>();
			items.add("下载");
			shareMenu.setItems(items);
			shareMenu.show(v, 1, 2, 150);
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			// Position 0 is the only entry, the download item added in onClick.
			imageFragment.downloadCurrentImage();
			break;
		default:
			break;
		}
	}
}
