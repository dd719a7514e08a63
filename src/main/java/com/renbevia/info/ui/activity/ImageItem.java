/*
 * One image to upload: its file path, set at creation, and a description that may be added later.
 */
package com.renbevia.info.ui.activity;

import java.io.Serializable;

/**
 * 一张要上传的图片:文件路径与描述
 */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String imgPath;
	public String imgDesc;

	public ImageItem(String imgPath) {
		this.imgPath = imgPath;
	}
}
