/*
 * Adds no fields; it gives the news body request a target type to deserialize into.
 */
package com.renbevia.info.bean;

import com.elvedex.ycwb.io.model.n.NewsBody;

/**
 * 新闻正文,与主版本的正文(content: title, time, source, comments …)同一结构
 */
public class NewsBodyNormal extends NewsBody {
	private static final long serialVersionUID = 1L;
}
