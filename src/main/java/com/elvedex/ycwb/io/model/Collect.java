/*
 * A saved favourite item, whose type holds one of the TYPE_ constants. It converts to either list
 * model: Pros through transform, or NewsInfo through convert2NewsInfo. Both conversions copy time,
 * title, url, suptype, source and the click and comment counts. Neither copies id or type.
 */
package com.elvedex.ycwb.io.model;

import com.elvedex.ycwb.io.model.n.NewsInfo;

import java.io.Serializable;

public class Collect implements Serializable {
    
	/**
	 * Changing this value makes Collect objects serialized under the old value fail to
	 * deserialize.
	 */
	public static final long serialVersionUID = 1L;
	public static final String TYPE_NEWS = "news";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AD = "ad";
    public static final String TYPE_HOT_AD = "hotAd";
    public static final String TYPE_HOT_CONTENT = "hotContent";
    public String id;
    public long time;
    public String title;
    public String type;
    public String url;
    
    public String suptype;
    public String source;
    public int clickCount;
    public int commentCount;

    
	@Override
	public String toString() {
		return "Collect [id=" + id + ", time=" + time + ", title=" + title + ", type=" + type + ", url=" + url
				+ ", suptype=" + suptype + ", source=" + source + ", clickCount=" + clickCount + ", commentCount="
				+ commentCount + "]";
	}

	public Pros transform() {
		Pros  news = new Pros();
		
		news.time = time;
		news.title = title;
		news.url = url;
		news.suptype = suptype;
		news.source = source;
		news.clickCount = clickCount;
		news.commentCount = commentCount;
		return news;
	}

    /**
     * 新闻收藏
     * 转换为NewsInfo
     */
    public NewsInfo convert2NewsInfo() {
        // commentCount is copied into NewsInfo.comments, a field with a different name.
        NewsInfo mNewsInfo = new NewsInfo();
        mNewsInfo.title = title;
        mNewsInfo.time = time;
        mNewsInfo.url = url;
        mNewsInfo.suptype = suptype;
        mNewsInfo.source = source;
        mNewsInfo.clickCount = clickCount;
        mNewsInfo.comments = commentCount;
        return mNewsInfo;
    }
}
