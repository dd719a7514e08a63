/*
 * Holds one article or gallery body response: a flag and a NewsContens with id, click and comment
 * counts, title, type, module, channel name and id, source, time, picture and data text.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;

/*
 * json请求的数据，现在包括新闻与图集
 */
public class NewsBody implements Serializable{
	public static final int TYPE_NEWS_NORMAL = 1;
	public static final int TYPE_NEWS_HOTPICS = 2;
	
	public class NewsContens implements Serializable {
		
		private static final long serialVersionUID = -2404102372561035683L;
		
		public int id;
		public int clickCount;
		public String title;
		public int type;
		public int module;
		public int comments;
		public String channelName;
		public int channelid;
		public String source;
		public String time;
		public String pic;
		public String data;
	}
	
	private static final long serialVersionUID = -4249472140640753577L;
	public boolean flag;
	public NewsContens content;

}
