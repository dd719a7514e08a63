/*
 * Fills the about page with the app name and version, followed by a two-part introduction.
 */
package com.renbevia.info.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbevia.app.util.SystemUtils;
import com.renbevia.info.R;

/**
 * 关于:应用名与版本、介绍
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The version line reads like "Name V 1.2" for version name 1.2. The two introduction
		// strings are joined with a line break.
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		((TextView) view.findViewById(R.id.about_version)).setText(
				getString(R.string.app_name) + " V " + SystemUtils.getVersionName(getActivity()));
		((TextView) view.findViewById(R.id.about_content)).setText(
				getString(R.string.text_more_aboutcontnent1) + "\n" + getString(R.string.text_more_aboutcontnent2));
		return view;
	}
}
