/*
 * Gallery detail parsed from JSON: a title and a list of pictures, each with an image address and
 * a description that may be null.
 */
package com.renbevia.info.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 图集详情:标题与各张图片(地址、描述)
 */
public class ImageDetailList implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public List<ImageDetail> list;

	public static class ImageDetail implements Serializable {
		private static final long serialVersionUID = 1L;
		public String pic;
		public String desc;
	}
}
