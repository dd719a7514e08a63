package com.elvedex.ycwb.io.model;

/**
 * 视频-更多下拉数据集对象
 * 
 */
public class MoreVideos extends MoreModule<VideoProsBase.SingleVideoPros> {

}
