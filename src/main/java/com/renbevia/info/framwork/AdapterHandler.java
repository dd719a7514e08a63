/*
 * Lifecycle callbacks that mirror an Activity's, so one object is told when the host screen is
 * created, shown, paused, stopped and destroyed.
 */
package com.renbevia.info.framwork;

import android.os.Bundle;

/**
 * 随 AdapterFragmentActivity 的生命周期被调用的处理者(清单中 meta-data "adapter_handler" 指定)
 */
public interface AdapterHandler {
	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();
}
