package com.elvedex.ycwb.qqweibo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 请求发送:在参数后附上授权信息给出的授权参数
 */
public class OAuthV2Request implements RequestAPI {

	private final QHttpClient client;

	public OAuthV2Request() {
		this(new QHttpClient());
	}

	public OAuthV2Request(QHttpClient client) {
		this.client = client;
	}

	private static List<NameValuePair> withToken(List<NameValuePair> parameters, OAuth oauth) {
		List<NameValuePair> all = new ArrayList<NameValuePair>(parameters);
		all.addAll(oauth.getTokenParams());
		return all;
	}

	@Override
	public String getResource(String apiUrl, List<NameValuePair> parameters, OAuth oauth) throws Exception {
		return client.httpGet(apiUrl, withToken(parameters, oauth));
	}

	@Override
	public String postContent(String apiUrl, List<NameValuePair> parameters, OAuth oauth) throws Exception {
		return client.httpPost(apiUrl, withToken(parameters, oauth));
	}

	@Override
	public String postFile(String apiUrl, List<NameValuePair> parameters, List<NameValuePair> pathParameters, OAuth oauth)
			throws Exception {
		return client.httpPostWithFile(apiUrl, withToken(parameters, oauth), pathParameters);
	}

	@Override
	public void shutdownConnection() {
		client.shutdownConnection();
	}
}
