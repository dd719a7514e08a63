/*
 * Posted to the UI thread when sharing completes: shows a success toast, then closes the share
 * screen.
 */
package com.renbevia.info.ui;

import com.elvedex.ycwb.utils.ToastUtil;
import com.renbevia.info.R;

/**
 * 分享回调(在UI线程):提示分享成功并关闭分享界面
 */
class ShareCompleteTask implements Runnable {

	private final ShareActivity activity;

	ShareCompleteTask(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ToastUtil.showShortTimeMsg(R.string.share_complete);
		activity.finish();
	}
}
