// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.webview.OAuthV2AuthorizeWebView (the sign-in page).
// It shows no page and uses no network: it fills the "oauth" extra with a token built from the app key
// and returns it at once with RESULT_CODE, as the real page does after a sign-in.
package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

public class OAuthV2AuthorizeWebView extends Activity {

	public static final int RESULT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OAuthV2 oauth = (OAuthV2) getIntent().getSerializableExtra("oauth");
		oauth.setAccessToken("token_" + oauth.getClientId());
		setResult(RESULT_CODE, new Intent().putExtra("oauth", oauth));
		finish();
	}
}
