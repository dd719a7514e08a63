package com.elvedex.ycwb.io.model;

/**
 * 图片模块-更多model
 * 
 */
public class MoreImages extends MoreModule<ImagePros> {

}
