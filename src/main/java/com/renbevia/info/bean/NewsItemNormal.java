/*
 * A serializable normal news item that adds a picture address to the shared link and title.
 */
package com.renbevia.info.bean;

/**
 * 普通新闻条目:地址、标题、图片
 */
public class NewsItemNormal extends BaseNewsItem {
	private static final long serialVersionUID = 1L;

	public String pic;
}
