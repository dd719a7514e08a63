/*
 * Extends the news item Pros with a video id and a type that picks single or multi-part video.
 * SingleVideoPros carries one list of VideoInfo; MultiVideoPros carries a MultiVideoInfo with one
 * list per quality.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

/**
 * 视频列表.
 *
 */
public class VideoProsBase extends Pros implements Serializable {
    private static final long serialVersionUID = 1L;
    public String videoId;// 视频ID
    public int type;// 1:多节视频;0:单节视频
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTI = 1;
    /**
     * Prints only type and videoId, none of the fields inherited from Pros.
     */
    @Override
    public String toString() {
        return "VideoProsBase [type=" + type + ", videoId=" + videoId + "]";
    }

    /**
     * Each list holds the parts of the video at one quality, as VideoInfo entries.
     */
    public class MultiVideoInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public List<VideoInfo> HD;// 高清多节url
        public List<VideoInfo> TD;// 标清多节url
        public List<VideoInfo> SD;
        @Override
        public String toString() {
            return "MultiVideoInfo [HD=" + HD + ", TD=" + TD + ", SD=" + SD + "]";
        }
    }

    public static class SingleVideoPros extends VideoProsBase {
        private static final long serialVersionUID = 1L;
        public List<VideoInfo> video;// 单节url

    }

    /**
     * Unlike SingleVideoPros this is an inner class, so it needs an enclosing VideoProsBase
     * instance to be created.
     */
    public class MultiVideoPros extends VideoProsBase {
        private static final long serialVersionUID = 1L;
        public boolean flag;
        public MultiVideoInfo video;// 多节url
    }

    public static class VideoInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String videodes;// 视频简介
        public String videoname;// 视频名称
        public String videourl; // 视频URL
        @Override
        public String toString() {
            return "VideoInfo [videodes=" + videodes + ", videoname=" + videoname + ", videourl=" + videourl + "]";
        }
    }
}
