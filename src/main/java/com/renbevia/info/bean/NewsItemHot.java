/*
 * A serializable hot news item that adds a picture address to the shared link and title.
 */
package com.renbevia.info.bean;

/**
 * 热点图片条目
 */
public class NewsItemHot extends BaseNewsItem {
	private static final long serialVersionUID = 1L;

	public String pic;
}
