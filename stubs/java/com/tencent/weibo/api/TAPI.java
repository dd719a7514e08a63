// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.api.TAPI (weibo posts): no network, a small JSON success answer.
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {

	public TAPI(String oauthVersion) {
	}

	public String add(OAuthV2 oauth, String format, String content, String clientip) throws Exception {
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"1\"}}";
	}
}
