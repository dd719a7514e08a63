package com.elvedex.ycwb.ui;

import android.os.Bundle;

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

	@Override
	protected void onDestroy() {
		((MaxTApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
