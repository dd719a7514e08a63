/*
 * Base class for simple titled screens. onCreate inflates a layout with a title bar and a fragment
 * container, centres the title and sends title clicks to handleClick, which closes the screen on
 * the home button. Subclasses call super.onCreate first and then set the title and the content
 * fragment.
 */
package com.renbevia.info.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.widget.TitleView;

public class BaseActivity extends KFragmentActivity {

	/** 标题栏 */
	private TitleView titleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_fragment_title);
		titleView  = (TitleView)ViewUtils.findView(this, R.id.titleview);
		setTitleGravity(Gravity.CENTER);
		titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				handleClick(view);
			}
		});
	}

	protected void setTitleText(int resId) {
		titleView.setTitleText(getResources().getString(resId));
	}

	protected void setTitleGravity(int gravity) {
		titleView.getTitle().setGravity(gravity);
	}

	protected void setTitleRes(int resId) {
		titleView.setTitleText(getResources().getString(resId));
	}

	/**
	 * 处理点击事件
	 * @param view
	 */
	protected void handleClick(View view) {
		if(view.getId()==com.renbevia.app.R.id.titleView_home) {
			finish();
		}
	}

	/**
	 * Replaces whatever the container holds, so a second call swaps the content.
	 */
	protected void setContentFragment(Fragment fragment) {
		replaceFragment(R.id.fragment, fragment);
	}
}
