/*
 * Shows the about screen: BaseActivity's titled layout with the about title and an AboutFragment
 * as content.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renbevia.info.R;
import com.renbevia.info.ui.fragment.AboutFragment;

public class AboutActivity extends BaseActivity {

	public static void start(Context context){
		Intent intent = new Intent(context,AboutActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This must run first, because the base onCreate inflates the layout that setTitleRes and
		// setContentFragment use.
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.about_title);
		setContentFragment(new AboutFragment());
	}
}
