/*
 * Registers every screen with MaxTApplication so the application can close them all together. It
 * also routes layout fragment tags to the support-library inflation path.
 */
package com.elvedex.ycwb.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.elvedex.ycwb.MaxTApplication;

/**
 * 所有界面的基类:创建时加入应用的Activity队列,销毁时移出,退出应用时统一关闭
 */
public class BaseActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MaxTApplication) getApplication()).addActivity(this);
	}

	/** 布局中的<fragment>交给support库创建(平台的处理只认android.app.Fragment) */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) {
			return onCreateView(name, context, attrs);
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	protected void onDestroy() {
		((MaxTApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
