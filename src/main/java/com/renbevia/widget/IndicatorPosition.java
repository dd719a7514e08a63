/*
 * Chooses whether the indicator bar is drawn along the top or the bottom edge.
 */
package com.renbevia.widget;

/**
 * ScrollableTabView 指示条的位置
 */
public enum IndicatorPosition {
	TOP, BOTTOM
}
