/*
 * Save-picture command whose execute only writes an info log line through L; the constructor's
 * NewsContentFragment is kept in a field.
 */
package com.elvedex.ycwb.ui.menu;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.ui.fragment.NewsContentFragment;

/**
 * 保存图片命令类
 */
public class SavePicCommand implements Command {
	private final String TAG = getClass().getName();
	NewsContentFragment fragment;

	public SavePicCommand(NewsContentFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void execute() {
		L.i(TAG, "保存图片");
	}
}
