/*
 * A single click callback that a screen implements for its views.
 */
package com.renbevia.info;

import android.view.View;

/**
 * 界面的点击处理
 */
public interface ClickHandler {
	void onClick(View v);
}
