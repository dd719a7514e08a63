// Stand-in for the Tencent Weibo SDK's OAuthV2Request, the request transport of the app's qqweibo.BasicAPI.
// It uses no network: a post hands its "content" to the Tencent weibo post stand-in (com.tencent.weibo.api.TAPI),
// which keeps it for a run to read back and answers its small success JSON.
package com.elvedex.ycwb.qqweibo;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.apache.http.NameValuePair;

import java.util.List;

public class OAuthV2Request implements RequestAPI {

	public OAuthV2Request() {
	}

	public OAuthV2Request(QHttpClient qHttpClient) {
	}

	@Override
	public String getResource(String apiUrl, List<NameValuePair> parameters, OAuth oauth) throws Exception {
		throw new Exception("the stand-in serves no reads: " + apiUrl);
	}

	@Override
	public String postContent(String apiUrl, List<NameValuePair> parameters, OAuth oauth) throws Exception {
		return new com.tencent.weibo.api.TAPI("2.a").add((OAuthV2) oauth, value(parameters, "format"),
				value(parameters, "content"), value(parameters, "clientip"));
	}

	@Override
	public String postFile(String apiUrl, List<NameValuePair> parameters, List<NameValuePair> pathParameters,
			OAuth oauth) throws Exception {
		return postContent(apiUrl, parameters, oauth);
	}

	@Override
	public void shutdownConnection() {
	}

	private static String value(List<NameValuePair> parameters, String name) {
		for (NameValuePair p : parameters) {
			if (name.equals(p.getName())) {
				return p.getValue();
			}
		}
		return null;
	}
}
