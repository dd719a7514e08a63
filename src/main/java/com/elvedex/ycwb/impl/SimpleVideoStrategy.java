/*
 * Plays the video in VideoPlayerActivity using the url, title and video id. Downloads it through
 * the application's startDownload using only the url and title.
 */
package com.elvedex.ycwb.impl;

import android.app.Activity;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.ui.VideoPlayerActivity;

/**
 * 用程序自带的播放器播放,用程序的下载管理下载
 */
public class SimpleVideoStrategy implements VideoStrategy {
	private Activity mActivity;
	private String mUrl;
	private String mTitle;
	private String mVideoId;

	public SimpleVideoStrategy(Activity activity, String url, String title, String videoId) {
		mActivity = activity;
		mUrl = url;
		mTitle = title;
		mVideoId = videoId;
	}

	@Override
	public void play() {
		VideoPlayerActivity.launch(mActivity, mUrl, mTitle, mVideoId);
	}

	@Override
	public void download() {
		MaxTApplication.getInstance().startDownload(mUrl, mTitle);
	}
}
