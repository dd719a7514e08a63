/*
 * Serializable picture set: a success flag, title, time, digest and a list of images, each an
 * image address with its description.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * 靓图
 *
 */
public class PrettyImage implements Serializable {

    private static final long serialVersionUID = 1L;
    public boolean flag;// 是否获取成功
    public String title;// 靓图标题
    public String time;// 靓图时间
    public String digest;// 靓图摘要
    public List<Image> pics;// 图片列表
    @Override
    public String toString() {
        return "PrettyImage [flag=" + flag + ", title=" + title + ", time=" + time + ", digest=" + digest + ", pics="
                + pics + "]";
    }
    /**
     * Image is an inner class, so each one keeps a reference to its PrettyImage, and serializing
     * an Image writes that PrettyImage too.
     */
    public class Image implements Serializable{
    private static final long serialVersionUID = 1L;
    public String pic;//图片url
    public String data;//图片说明
        @Override
        public String toString() {
            return "Image [pic=" + pic + ", content=" + data + "]";
        }
    }
}
