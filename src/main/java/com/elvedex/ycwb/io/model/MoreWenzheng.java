package com.elvedex.ycwb.io.model;

/**
 * 问政-更多下拉数据集对象
 * 
 */
public class MoreWenzheng extends MoreModule<WenzhengPros> {

}
