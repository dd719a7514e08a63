/*
 * Shows a push message as an alert dialog. The PushMessage comes from the "extra_data" extra, and
 * its title and message fill the dialog. The confirm button is handled by a PopupConfirmListener
 * that is given this activity and the builder. Without a message, the activity simply finishes.
 */
package com.renbevia.info.ui.activity;

import android.os.Bundle;
import android.view.Window;

import com.renbevia.app.KActivity;
import com.renbevia.app.widget.dialog.AlertDialogBuilder;
import com.renbevia.info.R;
import com.renbevia.info.jpush.PushMessage;

public class PopupPushActivity extends KActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any content is added; no content view is set here.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		PushMessage pushMessage = null;
		if (null != this.getIntent() && null!=this.getIntent().getExtras()) {
			pushMessage = (PushMessage) this.getIntent().getExtras().getSerializable("extra_data");
		}
		if (null == pushMessage) { // 没有推送内容,不显示
			finish();
			return;
		}
		
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(pushMessage.message);
		builder.setTitle(pushMessage.title);
		builder.setPositiveButton(getString(R.string.btn_sure), new PopupConfirmListener(this,builder));
		builder.show();
	}
}
