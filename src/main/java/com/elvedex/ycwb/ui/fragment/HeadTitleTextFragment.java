/*
 * A title-bar fragment holding a single TextView, which is looked up once the activity is created.
 * fragmentChanged receives the current screen type, and for the channel-center type it sets the
 * title text.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;

/**
 * 顶部标题栏显示内容具体
 */
public class HeadTitleTextFragment extends BaseSherlockFragment {

	private static final String TAG = "HeadTitleTextFragment";
	private LinearLayout mLayout = null;
	private TextView mTextView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass onCreateView is not called. The layout is inflated without a parent and
		// kept in mLayout for buildViews.
		mLayout = (LinearLayout) inflater.inflate(
				R.layout.layout_head_text, null);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This is the only place mTextView is assigned; until it runs, the CHANELCENTER branch of
		// fragmentChanged has no view to write to.
		buildViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must be called after onActivityCreated, since mTextView is set in buildViews. Only CHANELCENTER
	 * changes the title text. The other listed types only log, and any other value logs an error.
	 */
	public void fragmentChanged(int type) {
		L.d(TAG, "fragmentChanged----> type : " + type);
		switch (type) {
		case BaseHeadSherlockFragment.FRAGMENT_CURRENT_CHANELCENTER:
			L.d(TAG, "顶部标题栏切换到 CHANELCENTER");
			mTextView.setText(R.string.title_activity_chanelcenter);
			break;
		case BaseHeadSherlockFragment.FRAGMENT_CURRENT_FAVORITER:
			L.d(TAG, "顶部标题栏切换到 FAVORITER");
			break;
		case BaseHeadSherlockFragment.FRAGMENT_CURRENT_MORE:
			L.d(TAG, "顶部标题栏切换到 MORE");
			break;
		case BaseHeadSherlockFragment.FRAGMENT_CURRENT_ABOUT:
			L.d(TAG, "顶部标题栏切换到 ABOUT");
			break;
		case BaseHeadSherlockFragment.FRAGMENT_CURRENT_SUGGEST:
			L.d(TAG, "顶部标题栏切换到 SUGGEST");
			break;
		default:
			L.e(TAG, "未知type " + type);
			break;
		}
	}

	private void buildViews() {
		mTextView = (TextView) mLayout
				.findViewById(R.id.text_title_id);
	}
}
