/*
 * Holds a list of broadcast items. Each Broadcast can be turned into a Pros, the item type used by
 * the news lists.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

public class BroadcastInfo {
    public List<Broadcast> boradcastInfoList;

    public static class Broadcast implements Serializable {
        private static final long serialVersionUID = 1L;
 
        public String contentid;
        public String clazz;
        public String title;
        public String content;
        public String url;
        public String type;
        public long time;

        /**
         * Only time, title and url reach the new Pros; contentid, clazz, content and type are
         * dropped.
         */
        public Pros transform() {
			 Pros  news = new Pros();
			
			news.time = time;
			news.title = title;
			news.url = url;
			return news;
		}

		@Override
		public String toString() {
			return "Broadcast [contentid=" + contentid + ", clazz=" + clazz + ", title=" + title + ", content="
					+ content + ", url=" + url + ", type=" + type + ", time=" + time + "]";
		}
    }
}
