/*
 * Builds article HTML through HtmlUtil and pulls image addresses out of such HTML.
 */
package com.elvedex.ycwb.util;

import com.elvedex.ycwb.utils.HtmlUtil;
import com.renbevia.info.bean.NewsBodyNormal;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正文页面:与主版本的正文同一模板(HtmlUtil.buildNewsHtmlN)
 */
public class NewsHtmlBuilder {

	/**
	 * Matches a src in single or double quotes anywhere inside an img tag, ignoring case. <IMG
	 * class='a' src='x.jpg'> gives x.jpg; an unquoted src matches nothing.
	 */
	private static final Pattern IMG = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	public static String build(NewsBodyNormal body) {
		return HtmlUtil.buildNewsHtmlN(body);
	}

	/** 页面中各图片的地址,按出现顺序 */
	public static List<String> extractImages(String html) {
		List<String> urls = new ArrayList<String>();
		// Null input gives an empty list; duplicate addresses are kept.
		if (html != null) {
			Matcher m = IMG.matcher(html);
			while (m.find()) {
				urls.add(m.group(1));
			}
		}
		return urls;
	}
}
