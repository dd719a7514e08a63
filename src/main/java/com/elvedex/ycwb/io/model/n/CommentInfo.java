/*
 * Models a comment list response: a flag, parent id, total count, the comments and a More block
 * with its own flag, url and msg. Each Comment can hold a sub list of Comment objects and its own
 * More, so replies nest to any depth through the same type. The top list starts empty rather than
 * null, while more, and each Comment's sub and more, start null.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>功 能：json新闻评论列表</p>
 */
public class CommentInfo implements Serializable {
	public static final int INVALID_ID = -1;
	private static final long serialVersionUID = -5038642343208929035L;
	public boolean flag = false;
	public int parentid;
	/**
	 * Starts as an empty list, so callers can iterate or add to it before any comments are set.
	 */
	public List<Comment> list = new ArrayList<CommentInfo.Comment>();
	public int count;
	public More more ;
	
	
	
	@Override
	public String toString() {
		return "CommentInfo[flag=" + flag + ", list="
				+ list + ", more=" + more + "]";
	}



	public static class Comment implements Serializable {
		private static final long serialVersionUID = -2436374032040262783L;
		
		public int id;
		public int contentid;
		public String url;
		public String username;
		public String time;
		public String data;
		public int up;
		public int down;
		/**
		 * Replies reuse Comment, and toString prints them recursively through sub, but it leaves
		 * out each comment's more.
		 */
		public List<Comment> sub;
		public More more;
		@Override
		public String toString() {
			return "Comment[id=" + id + ", contentid=" + contentid + ", url="
					+ url + ", username=" + username + ", time=" + time
					+ ", data=" + data + ", up=" + up + ", down=" + down
					+ ", sub=" + sub + "]";
		}
		
		
		
	}
	
	public static class More implements Serializable {
		private static final long serialVersionUID = -2431207179827386527L;
		
		public boolean flag;
		public String url;
		public String msg;
		@Override
		public String toString() {
			return "More[flag=" + flag + ", url=" + url + ", msg=" + msg + "]";
		}
		
		
	}
}
