/*
 * Provides a bottom main-menu bar of four buttons (home, channel, favorites, more), each of which
 * sends one action constant with null data to the inherited mFragmentActionListener. Views are
 * looked up in onCreateView, and click listeners are attached in onActivityCreated.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvedex.ycwb.R;

public class BottomMainMenuFragment extends BaseBottomSherlockFragment implements
		View.OnClickListener {
	private static final String TAG = "BottomMainMenuFragment";

	private LinearLayout mLayout = null;
	private LayoutInflater mLayoutInflater = null;

	private LinearLayout mHome = null;
	private LinearLayout mChanel = null;
	private LinearLayout mFavoriter = null;
	private LinearLayout mMore = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.layout_bottom_mainmenu, null);

		// Must run before setOnClickListener, which dereferences the four fields filled here.
		buildViews();

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wired after the activity is created, when onCreateView has already filled the button
		// fields.
		setOnClickListener();
	}

	@Override
	public void onClick(View v) {

		// Each case passes only a constant; the receiver decides what the action does.
		switch (v.getId()) {
		case R.id.btn_home_id:
			mFragmentActionListener
					.clickAction(
							ACTION_FRAGMENT_BOTTOM_HOMEPAGE,
							null);
			break;
		case R.id.btn_chanel_id:
			mFragmentActionListener
					.clickAction(
							ACTION_FRAGMENT_BOTTOM_CHANELCENTER,
							null);
			break;
		case R.id.btn_favorite_id:
			mFragmentActionListener
					.clickAction(
							ACTION_FRAGMENT_BOTTOM_FAVORITER,
							null);
			break;
		case R.id.btn_menu_id:
			mFragmentActionListener
					.clickAction(
							ACTION_FRAGMENT_BOTTOM_MORE,
							null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void buildViews() {
		mHome = (LinearLayout) mLayout.findViewById(R.id.btn_home_id);
		mChanel = (LinearLayout) mLayout.findViewById(R.id.btn_chanel_id);
		mFavoriter = (LinearLayout) mLayout.findViewById(R.id.btn_favorite_id);
		mMore = (LinearLayout) mLayout.findViewById(R.id.btn_menu_id);
	}

	private void setOnClickListener() {
		mHome.setOnClickListener(this);
		mChanel.setOnClickListener(this);
		mFavoriter.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}
}
