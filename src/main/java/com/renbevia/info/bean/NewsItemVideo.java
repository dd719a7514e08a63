/*
 * A serializable video item that adds a picture address to the shared link and title.
 */
package com.renbevia.info.bean;

/**
 * 视频新闻条目:地址、标题、图片
 */
public class NewsItemVideo extends BaseNewsItem {
	private static final long serialVersionUID = 1L;

	public String pic;
}
