/*
 * Three video sizing modes: original size, fit to screen, full screen.
 */
package com.renbevia.info.ui;

/**
 * 视频的屏幕模式:原始大小、适应屏幕、全屏
 */
public enum ScreenMode {
	ORIGINAL, ADJUST_SCREEN, FULL_SCREEN
}
