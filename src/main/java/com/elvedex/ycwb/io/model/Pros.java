/*
 * Serializable summary of one news item shown in lists, which transform copies into a Collect for
 * saving as a favourite.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;

/**
 * 落地页新闻列表和收藏列表.
 *
 *
 */
public class Pros implements Serializable {

    private static final long serialVersionUID = 1L;
    public String title;// 标题
    public String pic;// 图片
    public String url;// 页面详情
    public long time;// 发表时间
    public String suptype;// 类别
    public String source;// 来源
    public int clickCount;// 点击量
    public int commentCount;// 评论数

    @Override
    public String toString() {
        return "Pros [title=" + title + ", pic=" + pic + ", url=" + url + ", time=" + time + ", suptype=" + suptype
                + ", source=" + source + ", clickCount=" + clickCount + ", commentCount=" + commentCount + "]";
    }

    /**
     * 返回当前新闻简要信息的收藏新闻类型
     *
     * @param type 收藏类型
     * @return Collect 返回类型
     */
    public Collect transform(String type) {
        // Copies every field except pic; type comes from the caller because Pros has none. The
        // strings are shared with this item, not copied.
        Collect collect = new Collect();
        collect.title = this.title;
        collect.url = this.url;
        collect.time = this.time;
        collect.type = type;
        collect.suptype = this.suptype;
        collect.source = this.source;
        collect.clickCount = this.clickCount;
        collect.commentCount = this.commentCount;
        return collect;
    }
}
