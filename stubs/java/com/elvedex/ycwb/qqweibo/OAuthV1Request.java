// Stand-in for the Tencent Weibo SDK's OAuthV1Request, the OAuth 1 transport of the app's qqweibo.BasicAPI:
// the same as the OAuth 2 stand-in.
package com.elvedex.ycwb.qqweibo;

public class OAuthV1Request extends OAuthV2Request {

	public OAuthV1Request() {
	}

	public OAuthV1Request(QHttpClient qHttpClient) {
	}
}
