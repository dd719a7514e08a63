/*
 * Serializable slide item with a type, title, image address, link and publish time; time is a
 * boxed Long and may be null.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;

/**
 * PicBean: 幻灯
 */
public class Pic implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;// 类型
    public String title;// 标题
    public String pic;// 图片地址
    public String url;// 链接地址
    public Long time;// 发布时间

    @Override
    public String toString() {
        return "\n      Pic [type=" + type + ", title=" + title + ", picUrl=" + pic + ", url="
                + url + ", time=" + time + "]";
    }

}
