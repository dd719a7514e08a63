/*
 * Serializable home-page module whose list pros holds items of type T. It also has a switch and
 * data for a large subtitle picture, and a Show block of flags telling which details of each item
 * to display.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * 首页推荐新闻列表.
 *
 * @param <T> the generic type
 */
public class Programs<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    public String module;// 模块名称
    public boolean titlepicswitch;// 二级标题大图显示标志
    public SubTitlePic subtitlepic;// 二级标题大图
    public List<T> pros;// 简要信息列表
    public Show show;//简要信息显示标志
    @Override
    public String toString() {
        return "Programs [module=" + module + ", titlepicswitch=" + titlepicswitch + ", subtitlepic=" + subtitlepic
                + ", pros=" + pros + ", show=" + show + "]";
    }
    /**
     * Four display flags, each false unless set.
     */
    public class Show implements Serializable{

        private static final long serialVersionUID = 1L;
        public boolean time;//是否显示发布时间
        public boolean source;//是否显示来源
        public boolean clickCount;//是否显示点击数
        public boolean comments;//是否显示评论数
        @Override
        public String toString() {
            return "Show [time=" + time + ", source=" + source + ", clickCount=" + clickCount + ", comments="
                    + comments + "]";
        }
    }
    /**
     * Inner class, so a SubTitlePic can be created only through a Programs instance and is
     * serialized along with it.
     */
    public class SubTitlePic implements Serializable{

        private static final long serialVersionUID = 1L;
        public boolean flag;// 是否显示大图
        public String msg;// 描述信息
        public String pic;// 图片地址
        @Override
        public String toString() {
            return "SubTitlePic [flag=" + flag + ", msg=" + msg + ", pic=" + pic + "]";
        }
    }
}
