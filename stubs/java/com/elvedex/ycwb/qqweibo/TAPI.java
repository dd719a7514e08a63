// Stand-in for the Tencent Weibo SDK's TAPI (weibo posts) in the app's qqweibo copy of the SDK: only the calls
// ui.ShareActivity makes. As in the SDK, a post goes out through BasicAPI's request transport.
package com.elvedex.ycwb.qqweibo;

import org.apache.http.message.BasicNameValuePair;

public class TAPI extends BasicAPI {

	public TAPI(String OAuthVersion) {
		super(OAuthVersion);
	}

	/** t/add: posts a text. */
	public String add(OAuth oAuth, String format, String content, String clientip) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", clientip));
		return requestAPI.postContent(apiBaseUrl + "/t/add", params, oAuth);
	}

	/** t/add_pic: posts a text with a picture file. */
	public String addPic(OAuth oAuth, String format, String content, String clientip, String picpath) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", clientip));
		QArrayList pics = new QArrayList();
		pics.add(new BasicNameValuePair("pic", picpath));
		return requestAPI.postFile(apiBaseUrl + "/t/add_pic", params, pics, oAuth);
	}

	@Override
	public void setAPIBaseUrl(String baseUrl) {
		apiBaseUrl = baseUrl;
	}
}
