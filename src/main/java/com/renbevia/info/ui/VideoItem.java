/*
 * A playable video: its source kind (network address or local file), plus the url and title it
 * inherits.
 */
package com.renbevia.info.ui;

import com.renbevia.info.bean.NewsItemVideo;

/**
 * 要播放的视频:网络地址(NET)或本地文件(NATIVE)
 */
public class VideoItem extends NewsItemVideo {
	private static final long serialVersionUID = 1L;

	public enum VideoType {
		NET, NATIVE
	}

	/**
	 * The NET default is always replaced by the type given to the constructor.
	 */
	public VideoType type = VideoType.NET;

	public VideoItem(VideoType type, String url, String title) {
		this.type = type;
		this.url = url;
		this.title = title;
	}
}
