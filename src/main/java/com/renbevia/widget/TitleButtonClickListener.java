/*
 * One instance can serve every title button. It reads titleView.clickListener at click time, so a
 * listener set later still gets clicks and a null one drops them.
 */
package com.renbevia.widget;

import android.view.View;

/**
 * 标题栏各按钮共用的监听:把按钮的点击交给 TitleView.setOnClickListener 设置的监听,按钮 id 区分是哪个按钮
 */
public class TitleButtonClickListener implements View.OnClickListener {

	private final TitleView titleView;

	public TitleButtonClickListener(TitleView titleView) {
		this.titleView = titleView;
	}

	@Override
	public void onClick(View button) {
		if (null != titleView.clickListener) {
			titleView.clickListener.onClick(button);
		}
	}
}
