package com.renbevia.app;

/**
 * 标记接口:可分享图片的界面
 */
public interface ImageShareListener {
}
