/*
 * A horizontal bar of channel names with previous and next arrows and a home button. onAttach
 * requires the host activity to implement OnNavigationItemClickListener, which receives the
 * channel and position of each tap. Channels come from setNavs before onActivityCreated, later
 * from updateView, or from the static updateNavs, which the next onResume installs and reports as
 * a tap on position 0. Arrow taps fling the list, and the scroll-state callbacks show or hide the
 * arrows. A previous arrow set to GONE by setSubHomeNavigation stays GONE.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.ui.HomeActivity;
import com.elvedex.ycwb.ui.widget.HorizontalListView;
import com.elvedex.ycwb.ui.widget.HorizontalListView.OnScrollStateChangedListener;

import java.util.List;

public class HomeNavigationFragment extends SherlockFragment implements OnClickListener, OnItemClickListener,
		OnScrollStateChangedListener {

	/**
	 * Log标识
	 */
	private final static String TAG = "HomeNavigationFragment";
	/**
	 * 向前翻
	 */
	private ImageView iv_previous;

	/**
	 * 向后翻
	 */
	private ImageView iv_next;

	/**
	 * 回到首页
	 */
	private ImageView iv_home;

	private HorizontalListView mNavigationListView;
	private BaseAdapter mAdapter;
	private List<Chanel> mNavs;
	private OnNavigationItemClickListener mOnItemClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_navigation, null);

		iv_previous = (ImageView) root.findViewById(R.id.home_navigation_flip_previous);
		iv_next = (ImageView) root.findViewById(R.id.home_navigation_flip_next);

		iv_home = (ImageView) root.findViewById(R.id.iv_home);
		mNavigationListView = (HorizontalListView) root.findViewById(R.id.home_navigation_listview);

		iv_home.setOnClickListener(this);

		iv_previous.setOnClickListener(this);

		iv_next.setOnClickListener(this);

		mNavigationListView.setOnItemClickListener(this);

		mNavigationListView.setOnScrollStateChangedListener(this);

		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			L.i(TAG, "iv_home");
			HomeActivity.backHome(getActivity());

			break;

		case R.id.home_navigation_flip_previous:

			// The previous and next arrows fling with the same speed and opposite signs.
			mNavigationListView.fling(-500);

			break;

		case R.id.home_navigation_flip_next:

			mNavigationListView.fling(500);

			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setNavigationAdapter();
	}

	private void setNavigationAdapter() {
		// Each call builds a new adapter around whatever mNavs holds at that moment.
		mAdapter = new GenericListAdapter<Chanel>(mNavs) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.home_navigation_item, null);
				}

				// The cast requires the root of home_navigation_item to be a TextView.
				TextView tv = (TextView) convertView;
				tv.setTextColor(getResources().getColor(R.color.nav_text));
				tv.setText(mList.get(position).name);
				return convertView;
			}

		};
		mNavigationListView.setAdapter(mAdapter);

		// If the row of channels is no wider than the bar between the arrows, all channels fit and
		// the next arrow is hidden. Widths exist only after layout, so this waits for it.
		mNavigationListView.post(new Runnable() {

			@Override
			public void run() {
				if (mNavigationListView.getChildAt(0).getWidth() <= mNavigationListView.getWidth()) {

					iv_next.setVisibility(View.INVISIBLE);
				}
			}
		});
		
	}

	/**
	 * This only stores the list, so it must be called before onActivityCreated to appear in the
	 * first adapter.
	 */
	public void setNavs(List<Chanel> navs) {
		mNavs = navs;
	}

	/**
	 * Needs the views from onCreateView. Because the previous arrow is set to GONE here, leftSide
	 * and centerSide leave it alone.
	 */
	public void setSubHomeNavigation() {
		iv_home.setVisibility(View.VISIBLE);
		iv_previous.setVisibility(View.GONE);
		iv_home.setOnClickListener(this);
	}

	public void updateView(List<Chanel> navs) {
		if (mNavs == null) {
			L.e(TAG, "updateNavs mNavs is null !");
			mNavs = navs;
			setNavigationAdapter();
		} else {
			// The list object handed in earlier is cleared and refilled, so the caller's list
			// changes too. A null navs leaves it empty.
			mNavs.clear();
			if (navs != null) {
				mNavs.addAll(navs);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * These fields are static and shared by every instance; whichever instance resumes first takes
	 * the pending list and clears the flag.
	 */
	private static List<Chanel> mUpdatedNavs;
	private static boolean isNavsChanged = false;

	public static void updateNavs(List<Chanel> navs) {
		mUpdatedNavs = navs;
		isNavsChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isNavsChanged) {
			mNavs = mUpdatedNavs;
			setNavigationAdapter();
			isNavsChanged = !isNavsChanged;

			if (mOnItemClickListener != null) {
				// A null or empty list is reported as a null channel at position 0.
				mOnItemClickListener.onNavigationItemClick(mNavs != null ? (mNavs.size() > 0 ? mNavs.get(0) : null)
						: null, 0);
			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnNavigationItemClickListener) {
			mOnItemClickListener = (OnNavigationItemClickListener) activity;
		} else {
			throw new RuntimeException(new StringBuilder(activity.getClass().getSimpleName()).append(
					"must implement OnNavigationItemClickListener !").toString());
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mOnItemClickListener != null) {

			mOnItemClickListener
					.onNavigationItemClick(mNavs != null ? (mNavs.get(position)) : null, position);
		}

	}

	/**
	 * Replaces the listener taken from the activity in onAttach.
	 */
	public void setOnNavigationItemClickListener(OnNavigationItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public interface OnNavigationItemClickListener {
		public void onNavigationItemClick(Chanel chanel, int position);
	}

	@Override
	public void leftSide() {
		if (iv_previous.getVisibility() != View.GONE) {
			iv_previous.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void rightSide() {
		// Unlike the previous arrow, the next arrow is hidden whether or not it is visible.
		iv_next.setVisibility(View.INVISIBLE);
	}

	@Override
	public void centerSide() {
		if (iv_previous.getVisibility() != View.GONE) {
			iv_previous.setVisibility(View.VISIBLE);
		}
		iv_next.setVisibility(View.VISIBLE);
	}

}
