/*
 * Carries one push notification through the app. The provider fills it through the setters,
 * XmppManager sends it in a broadcast as a Serializable extra, and Notifier reads its title,
 * message and uri for the status bar entry. getChildElementXML writes the same fields back as XML,
 * and transform turns it into a Pros news item.
 */
package com.elvedex.ycwb.androidpn;

import com.elvedex.ycwb.io.model.Pros;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.io.Serializable;

/**
 * 服务器推送下来的通知IQ(由NotificationIQProvider解析),随广播交给NotificationReceiver.
 */
public class NotificationIQ extends IQ implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String ELEMENT_NAME = "notification";
	public static final String NAMESPACE = "androidpn:iq:notification";

	private String id;
	private String apiKey;
	private String title;
	private String message;
	private String uri;
	private String showType;// 1或空:声音提示,2:状态栏通知
	private String imgUrl;
	private String clazz;// 0:新闻,1:视频,3:图集
	private String channelName;

	/**
	 * Writes each field that is set as an escaped child element inside the namespaced notification
	 * element. For example, title "a&b" with every other field null gives only a title element
	 * holding a&amp;b.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(ELEMENT_NAME).append(" xmlns=\"").append(NAMESPACE).append("\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "title", title);
		append(buf, "message", message);
		append(buf, "uri", uri);
		append(buf, "showType", showType);
		append(buf, "imgUrl", imgUrl);
		append(buf, "clazz", clazz);
		append(buf, "channelName", channelName);
		buf.append("</").append(ELEMENT_NAME).append(">");
		return buf.toString();
	}

	/**
	 * Null values are skipped, so unset fields leave no empty element behind.
	 */
	private static void append(StringBuilder buf, String tag, String value) {
		if (value != null) {
			buf.append("<").append(tag).append(">").append(StringUtils.escapeForXML(value)).append("</").append(tag).append(">");
		}
	}

	/**
	 * 转为新闻列表项:标题与地址
	 */
	public Pros transform() {
		// Only title and uri are copied, and the other Pros fields keep their defaults.
		Pros pros = new Pros();
		pros.title = title;
		pros.url = uri;
		return pros;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	/**
	 * apiKey and imgUrl are left out of this text.
	 */
	@Override
	public String toString() {
		return "NotificationIQ [id=" + id + ", title=" + title + ", message=" + message + ", uri=" + uri
				+ ", showType=" + showType + ", clazz=" + clazz + ", channelName=" + channelName + "]";
	}
}
