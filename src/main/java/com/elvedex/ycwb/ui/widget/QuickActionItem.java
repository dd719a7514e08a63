/*
 * Immutable value read directly by QuickAction: actionId is passed back on click, and title and
 * icon form the button.
 */
package com.elvedex.ycwb.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * QuickAction中的一项：动作id、标题和图标。
 */
public class QuickActionItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public QuickActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
