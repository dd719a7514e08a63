/*
 * A serializable gallery item that adds a cover picture address to the shared link and title.
 */
package com.renbevia.info.bean;

/**
 * 图集新闻条目:地址、标题、封面图
 */
public class NewsItemImage extends BaseNewsItem {
	private static final long serialVersionUID = 1L;

	public String pic;
}
