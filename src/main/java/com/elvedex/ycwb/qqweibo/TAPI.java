package com.elvedex.ycwb.qqweibo;

import org.apache.http.message.BasicNameValuePair;

/**
 * 微博相关接口:发一条微博、发带图片的微博
 */
public class TAPI extends BasicAPI {

	public TAPI(String OAuthVersion) {
		super(OAuthVersion);
	}

	public TAPI(String OAuthVersion, QHttpClient qHttpClient) {
		super(OAuthVersion, qHttpClient);
	}

	/** 发表一条微博 */
	public String add(OAuth oAuth, String format, String content, String clientip) throws Exception {
		QArrayList params = new QArrayList();
		params.add(new BasicNameValuePair("format", format));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("clientip", clientip));
		return requestAPI.postContent(apiBaseUrl + "/t/add", params, oAuth);
	}

	/** 发表一条带图片的微博,picpath 为本地图片路径 */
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
		this.apiBaseUrl = baseUrl;
	}
}
