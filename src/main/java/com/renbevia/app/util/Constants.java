package com.renbevia.app.util;

/**
 * 框架常量
 */
public class Constants {
	/** 是否输出调试日志 */
	public static final boolean LOG_MODE = true;
}
