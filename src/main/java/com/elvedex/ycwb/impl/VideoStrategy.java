/*
 * Chooses how a video is played and how it is downloaded.
 */
package com.elvedex.ycwb.impl;

/**
 * 视频的播放与下载
 */
public interface VideoStrategy {

	void play();

	void download();
}
