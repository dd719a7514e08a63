/*
 * A serializable value object for one custom push message, read through getters by the push
 * handling code. transform maps it onto a news-list Pros.
 */
package com.elvedex.ycwb.jpush;

import com.elvedex.ycwb.io.model.Pros;

import java.io.Serializable;

/**
 * <p>功 能：极光推送的自定义消息</p>
 * 由Gson从EXTRA_EXTRA的JSON解析(clazz,uri,title,channelName,showType),id与message取自推送的其他附加值.
 */
public class JpushInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String message;
	private String title;
	private String uri;
	private String clazz;// 0：新闻，1：视频，3：图集
	private String channelName;
	private String showType;// 1或空：直接弹出，2：状态栏通知

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getUri() {
		return uri;
	}

	public String getClazz() {
		return clazz;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getShowType() {
		return showType;
	}

	/**
	 * 转为新闻列表项:标题与地址
	 */
	public Pros transform() {
		// Only title and url are copied. Every other Pros field keeps the default that a new Pros
		// gets.
		Pros pros = new Pros();
		pros.title = title;
		pros.url = uri;
		return pros;
	}

	@Override
	public String toString() {
		// Lists every field, which makes this the one place in the class where id is read.
		return "JpushInfo [id=" + id + ", message=" + message + ", title=" + title + ", uri=" + uri
				+ ", clazz=" + clazz + ", channelName=" + channelName + ", showType=" + showType + "]";
	}
}
