/*
 * Article detail response bundling the body content, mood counters and a comment list, each part
 * with its own flag. Content is an inner class needing an enclosing NewsContent, while DiscussMood
 * and Discuss are static. getMoods flattens the six mood counters into an array.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

public class NewsContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public Content content;
	public DiscussMood discussMood;
	public Discuss discuss;

	@Override
	public String toString() {
		return "NewsContent [content=" + content + ", discussMood=" + discussMood + ", discuss=" + discuss + "]";
	}

	public class Content implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean flag;
		public String title;
		public String time;
		public String source;
		public String data;

		@Override
		public String toString() {
			// Content prints under the label Content1.
			return "Content1 [flag=" + flag + ", title=" + title + ", time=" + time + ", source=" + source + ", data="
					+ data + "]";
		}

	}

	public static class DiscussMood implements Serializable {
		private static final long serialVersionUID = 1L;

		public boolean flag;
		public Mood mood;

		@Override
		public String toString() {
			return "DiscussMood [flag=" + flag + ", mood=" + mood + "]";
		}

		/**
		 * The result always has length 6. When flag is true it holds mood1 to mood6 in order, and
		 * mood must then be non-null or a NullPointerException follows. When flag is false it is
		 * six zeros, for example {0,0,0,0,0,0}, whatever mood holds.
		 */
		public int[] getMoods() {
			if (flag) {
				return new int[] { mood.mood1, mood.mood2, mood.mood3, mood.mood4,
						mood.mood5, mood.mood6 };
			} else {
				return new int[6];
			}
		}

		public static class Mood implements Serializable {
			private static final long serialVersionUID = 1L;

			public int mood1;
			public int mood2;
			public int mood3;
			public int mood4;
			public int mood5;
			public int mood6;

			@Override
			public String toString() {
				return "Mood [mood1=" + mood1 + ", mood2=" + mood2 + ", mood3=" + mood3 + ", mood4=" + mood4
						+ ", mood5=" + mood5 + ", mood6=" + mood6 + "]";
			}

		}
	}

	public static class Discuss implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean flag;
		public List<Dis> discuss;

		@Override
		public String toString() {
			return "Discuss [flag=" + flag + ", discuss=" + discuss + "]";
		}

		public static class Dis implements Serializable {
			private static final long serialVersionUID = 1L;
			public String dis;
			public String time;
			public String user;
			public String msg;

			/**
			 * The constructor leaves msg null.
			 */
			public Dis(String dis, String time, String user) {
				this.dis = dis;
				this.time = time;
				this.user = user;
			}

			@Override
			public String toString() {
				return "Dis [dis=" + dis + ", time=" + time + ", user=" + user + ", msg=" + msg + "]";
			}

		}

	}
}
