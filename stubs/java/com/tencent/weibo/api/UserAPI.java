// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.api.UserAPI (account info): no network, a small JSON answer.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class UserAPI {

	public UserAPI(String oauthVersion) {
	}

	public String info(OAuthV2 oauth, String format) throws Exception {
		// Fixed answer; both arguments are ignored.
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"name\":\"user\"}}";
	}
}
