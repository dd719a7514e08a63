/*
 * Serializable fields that every news item type shares: a link and a title.
 */
package com.renbevia.info.bean;

import java.io.Serializable;

/**
 * 新闻条目的公共部分
 */
public class BaseNewsItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public String title;
}
