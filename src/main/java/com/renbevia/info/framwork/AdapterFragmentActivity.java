/*
 * Base activity that reads a class name from the adapter_handler meta-data key of its manifest
 * entry and builds that handler with the activity as its Context. It then forwards each lifecycle
 * callback to the handler after the framework's own handling. When no name is set or construction
 * fails, the handler stays null and every forward is skipped.
 */
package com.renbevia.info.framwork;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.AppLogger;

/**
 * 类说明：adapter activity 主要负责管理 adapter handler
 */
public abstract class AdapterFragmentActivity extends KFragmentActivity {

	private AdapterHandler adapter = null;

	private ActivityInfo activityInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Declared outside the try so the cast-failure log can name the class that was read.
		String clsName = "";
		try {
			// A null activity info or a missing meta-data bundle throws NullPointerException here,
			// which is caught and logged below. An object that is not an AdapterHandler fails the
			// cast on the next step.
			clsName = getMetaData("adapter_handler");
			if (!TextUtils.isEmpty(clsName)) {
				adapter = (AdapterHandler) ReflectUtils.newInstance(clsName, new Object[] { this }, Context.class);
			}
		} catch (ClassCastException e) {
			AppLogger.d("Class cast exception when getting target object. Classname is '" + clsName + "'");
		} catch (NullPointerException e) {
			AppLogger.d("Can't obatain the class name from your AndroidManifest.xml file.");
		}
		if (adapter != null) {
			adapter.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (adapter != null) {
			adapter.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			adapter.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.onStop();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (adapter != null) {
			adapter.onRestart();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.onDestroy();
		}
	}

	protected AdapterHandler getAdapter() {
		return adapter;
	}

	protected String getMetaData(String metaName) {
		return getHandlerActivityInfo().metaData.getString(metaName);
	}

	protected ActivityInfo getHandlerActivityInfo() {
		// Looked up once and cached. If the component is not found, the field stays null and the
		// lookup is retried on the next call.
		if (activityInfo == null) {
			try {
				activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return activityInfo;
	}
}
