/*
 * Shows a URL list in an ImagePagerFragment, passing the intent's extras to the fragment as its
 * arguments.
 */
package com.renbevia.info.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.info.R;
import com.renbevia.info.ui.fragment.ImagePagerFragment;

import java.io.Serializable;
import java.util.List;

public class ImageZoomActivity extends KFragmentActivity {
	public static void start(Activity activity, List<String> urls, int index) {
		Intent intent = new Intent(activity, ImageZoomActivity.class);
		// A null list leaves the intent with no extras, so the fragment's arguments are null and
		// the start index is not sent either.
		if (urls != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("extra_data", (Serializable)urls);
			bundle.putInt("extra_flag", index);
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagezoom);

		ImagePagerFragment imageFragment = new ImagePagerFragment();
		imageFragment.setArguments(getIntent().getExtras());
		replaceFragment(R.id.imagezoom_content, imageFragment);
	}
}
