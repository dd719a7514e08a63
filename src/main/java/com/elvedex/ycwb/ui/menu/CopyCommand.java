/*
 * Starts text selection in a WebView and keeps a ViewPager from paging until copied text reaches
 * the clipboard. execute clears the clipboard and disables paging; a background thread then polls
 * the clipboard and turns paging back on.
 */
package com.elvedex.ycwb.ui.menu;

import android.app.Activity;
import android.text.ClipboardManager;
import android.webkit.WebView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.widget.CustomViewPager;
import com.elvedex.ycwb.utils.ToastUtil;

public class CopyCommand implements Command {
	private CustomViewPager vp;
	private Activity activity;
	private WebView wv;

	public CopyCommand(Activity activity, CustomViewPager vp, WebView wv) {
		super();
		this.activity = activity;
		this.vp = vp;
		this.wv = wv;
	}

	@Override
	public void execute() {
		ToastUtil.showLongTimeMsg(activity.getString(R.string.copy_content));
		wv.emulateShiftHeld();
		final ClipboardManager cm = (ClipboardManager) activity
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		// Clearing first means text already in the clipboard cannot end the wait at once.
		cm.setText(null);
		vp.setPagingEnabled(false);
		new Thread(new Runnable() {
			// Polls every 500 ms for at most 60 rounds, so paging comes back after about 30
			// seconds even if nothing is copied.
			int waitDelay = 500;
			int maxWaitCount = 60;

			@Override
			public void run() {
				int waitCount = 0;
				while (waitCount < maxWaitCount) {
					if (cm.hasText() && cm.getText() != null) {
						break;
					}
					try {
						Thread.sleep(waitDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitCount++;
				}
				vp.setPagingEnabled(true);
			}
		}).start();
	}
}
