/*
 * Maps either a saved level or a font size to a WebSettings.TextSize.
 */
package com.renbevia.app;

import android.webkit.WebSettings;

/**
 * 正文字体大小:保存的是 WebSettings.TextSize 的序号(设置 "font_size")
 */
public class FontSize {

	/** 字号与 TextSize 的对应:小于等于该字号的取对应档位 */
	private static final int[] SIZES = { 12, 14, 16, 18, 20 };

	/** 默认档位:字号 16,即 NORMAL */
	public static int defaultLevel = toTextSize(16).ordinal();

	/**
	 * 字号或档位序号转成 TextSize:0..4 视为档位序号,其余按字号取最接近的档位
	 */
	public static WebSettings.TextSize toTextSize(int size) {
		WebSettings.TextSize[] levels = WebSettings.TextSize.values();
		// Values 0..4 are read as ordinals first, so a value of 3 means level 3, not a small font.
		if (size >= 0 && size < levels.length) {
			return levels[size];
		}
		// A size picks the first level whose bound it does not exceed. For example, 15 gives
		// levels[2], which is NORMAL, and anything above 20 gives LARGEST.
		for (int i = 0; i < SIZES.length; i++) {
			if (size <= SIZES[i]) {
				return levels[i];
			}
		}
		return levels[levels.length - 1];
	}
}
