/*
 * Reapplies the current screen mode whenever the video reports a size change.
 */
package com.renbevia.info.ui;

import com.elvedex.ycwb.ui.widget.VideoView;

/**
 * 视频尺寸变化:按当前屏幕模式重新计算大小(尺寸未知时不变)
 */
class VideoSizeListener implements VideoView.MySizeChangeLinstener {

	private final VideoPlayerActivity activity;

	VideoSizeListener(VideoPlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doMyThings() {
		// A width or height of 0 means the size is not known yet. The layout is left as it is
		// until real dimensions arrive.
		if (activity.videoView.getVideoWidth() > 0 && activity.videoView.getVideoHeight() > 0) {
			activity.setScreenMode(activity.screenMode);
		}
	}
}
