package com.elvedex.ycwb.qqweibo;

/**
 * OAuth 1.0 的请求发送:传输相同,授权参数(含签名)由 1.0 的授权信息给出
 */
public class OAuthV1Request extends OAuthV2Request {

	public OAuthV1Request() {
		super();
	}

	public OAuthV1Request(QHttpClient client) {
		super(client);
	}
}
