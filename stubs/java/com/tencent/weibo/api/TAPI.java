// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.api.TAPI (weibo posts): no network, a small JSON success answer.
// It keeps the posted texts so a run can read them back (posted()).
package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.List;

public class TAPI {

	private static final List<String> sPosted = new ArrayList<String>();

	public TAPI(String oauthVersion) {
	}

	/** The texts posted so far, oldest first. */
	public static synchronized List<String> posted() {
		return new ArrayList<String>(sPosted);
	}

	public String add(OAuthV2 oauth, String format, String content, String clientip) throws Exception {
		int id;
		synchronized (TAPI.class) {
			sPosted.add(content);
			id = sPosted.size();
		}
		// The id is the post count; oauth, format and clientip are ignored.
		return "{\"ret\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + id + "\"}}";
	}
}
