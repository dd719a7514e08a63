/*
 * An empty base for lifecycle handlers. Every callback returns at once and calls nothing else, so
 * a subclass that overrides one of them need not call super.
 */
package com.renbevia.info.framwork;

import android.os.Bundle;

/**
 * AdapterHandler 的空实现,子类只覆盖需要的回调
 */
public class SimpleAdapter implements AdapterHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onDestroy() {
	}
}
