/*
 * Feedback screen on BaseActivity: it sets the feedback title and shows a FeedBackFragment as
 * content.
 */
package com.renbevia.info.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renbevia.info.R;
import com.renbevia.info.ui.fragment.FeedBackFragment;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context,FeedBackActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setTitleText and setTitleRes do the same thing in BaseActivity.
		setTitleText(R.string.feedback_title);
		setContentFragment(new FeedBackFragment());
	}
}
