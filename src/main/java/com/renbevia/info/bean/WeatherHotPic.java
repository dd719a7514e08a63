/*
 * Holds the weather page's headline data: a flag plus a list of picture items, each with content
 * id, channel, text, image, source, time, title and link, all Serializable and printable via
 * toString.
 */
package com.renbevia.info.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @category 该类用作天气页面的头条信息.
 */
public class WeatherHotPic implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean flag;

	public List<HotPicture> list;

	/**
	 * A non-static inner class, so Java serialization of an item also writes its enclosing
	 * WeatherHotPic, which is Serializable too.
	 */
	public class HotPicture implements Serializable {

		private static final long serialVersionUID = 1L;

		public int contentid;
		public String channelName;
		public String introduction;
		public int module;
		public String pic;
		public String source;
		public String time;
		public String title;
		public String url;
		
		@Override
		public String toString() {
			return "HotPicture [contentid=" + contentid + ", channelName="
					+ channelName + ", introduction=" + introduction
					+ ", module=" + module + ", pic=" + pic + ", source="
					+ source + ", time=" + time + ", title=" + title + ", url="
					+ url + "]";
		}
		
	}
	
	@Override
	public String toString() {
		return "WeatherHotPic [flag=" + flag + ", list=" + list + "]";
	}
	

}
