/*
 * Posted to the UI thread when sharing fails. It shows a short error toast and leaves the share
 * screen open.
 */
package com.renbevia.info.ui;

import com.elvedex.ycwb.utils.ToastUtil;
import com.renbevia.info.R;

/**
 * 分享回调(在UI线程):提示分享未完成
 */
class ShareErrorTask implements Runnable {

	private final ShareActivity activity;

	ShareErrorTask(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ToastUtil.showShortTimeMsg(R.string.share_error);
	}
}
