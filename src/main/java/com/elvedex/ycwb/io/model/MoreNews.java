package com.elvedex.ycwb.io.model;

/**
 * 新闻-更多下拉数据集对象
 * 
 */
public class MoreNews extends MoreModule<Pros> {

}
