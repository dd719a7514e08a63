/*
 * Strips the path, query and extension, so "a/b/pic.jpg?x=1" gives "pic".
 */
package com.renbevia.app.util;

/**
 * 由地址得到文件名
 */
public class FileNameUtils {

	/** 地址最后一段,去掉参数与扩展名 */
	public static String fromUrl(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		int q = name.indexOf('?');
		name = q < 0 ? name : name.substring(0, q);
		int dot = name.lastIndexOf('.');
		// A leading dot is kept, so ".hidden" stays whole.
		return dot <= 0 ? name : name.substring(0, dot);
	}
}
