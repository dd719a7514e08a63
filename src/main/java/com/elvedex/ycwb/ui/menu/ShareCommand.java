/*
 * Shows the share menu dialog and, when the dialog reports a selection through onClick, opens the
 * SMS composer. If the content area holds a NewsContentFragment, the SMS body is text the user
 * selects in its current WebView, picked up from the clipboard by a polling thread. Otherwise the
 * body is the stored title followed directly by the url. execute must run first, since it
 * registers this object as the dialog's listener.
 */
package com.elvedex.ycwb.ui.menu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.fragment.NewsContentFragment;
import com.elvedex.ycwb.ui.fragment.dialog.MenuDialogFragment;
import com.elvedex.ycwb.utils.ToastUtil;

public class ShareCommand implements Command, MenuDialogFragment.OnSelectMessegeListener {
	FragmentActivity activity;

	private String title;
	private String url;

	public ShareCommand(FragmentActivity activity, String title, String url) {
		super();
		this.activity = activity;
		this.title = title;
		this.url = url;
	}

	@Override
	public void execute() {
		MenuDialogFragment menuDialogFragment = MenuDialogFragment.instance(
				null, MenuDialogFragment.MENU_SHARE);
		menuDialogFragment.setOnSelectMessegeListener(this);
		menuDialogFragment.show(activity.getSupportFragmentManager(),
				activity.getString(R.string.menu_share));
	}

	/**
	 * Clears the clipboard before polling, so only text copied after selection starts can fill the
	 * SMS body. The thread checks every 500 ms for at most 120 rounds, about 60 seconds, and gives
	 * up silently when time runs out.
	 */
	public void sendMessage() {
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentById(R.id.sub_layout_content);
		if (fragment != null && fragment instanceof NewsContentFragment) {
			final NewsContentFragment contentFragment = (NewsContentFragment) fragment;
			contentFragment.getCurWebView().emulateShiftHeld();
			ToastUtil.showLongTimeMsg(contentFragment
					.getString(R.string.send_content));
			final ClipboardManager cm = (ClipboardManager) contentFragment
					.getActivity().getSystemService(
							Activity.CLIPBOARD_SERVICE);
			cm.setText(null);
			new Thread(new Runnable() {
				int waitDelay = 500;
				int maxWaitCount = 120;

				@Override
				public void run() {
					int waitCount = 0;
					while (waitCount < maxWaitCount) {
						if (cm.hasText() && cm.getText() != null) {
							Uri smsToUri = Uri.parse("smsto:");
							Intent mIntent = new Intent(Intent.ACTION_SENDTO,
									smsToUri);
							mIntent.putExtra("sms_body", cm.getText());
							// A user who has left the article meanwhile gets no SMS screen: the
							// fragment then has no activity.
							Activity current = contentFragment.getActivity();
							if (current != null) {
								current.startActivity(mIntent);
							}
							break;
						} else {
							try {
								Thread.sleep(waitDelay);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						waitCount++;
					}
				}
			}).start();
		}
	}

	/**
	 * Sends the given text with no selection step; onClick passes title and url joined with no
	 * separator.
	 */
	public void sendMessage(String msg) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", msg);
		activity.startActivity(mIntent);
	}

	@Override
	public void onClick() {
		// Looks up the same content slot as sendMessage(), so both agree on which branch applies.
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentById(R.id.sub_layout_content);
		if (fragment != null && fragment instanceof NewsContentFragment) {
			sendMessage();
		} else {
			sendMessage(title + url);
		}
	}
}
