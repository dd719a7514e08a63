/*
 * Bundles the home page payload: flag, an IndexPage.Update, nav_lw_radio, channel items in nav,
 * picture stories in pics, a Theme and a user id. nav, pics and update start as new objects rather
 * than null, so a caller can build one and append HotPics at once, as the push intent factory
 * does; theme starts null. HotPics.convert2NewsInfo copies a picture story into a NewsInfo.
 */
package com.elvedex.ycwb.io.model.n;

import com.elvedex.ycwb.io.model.IndexPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>功 能：json热点与首页图文</p>
 */
public class HotsAndHomePage implements Serializable {


	private static final long serialVersionUID = -6755686453545784574L;
	
	/**
	 * Theme is a non-static inner class, so each instance belongs to an enclosing HotsAndHomePage;
	 * it carries full-image urls for three densities plus name, msg, version and two flags.
	 */
	public class Theme implements Serializable {
		private static final long serialVersionUID = 5275929890810327010L;
		public boolean flag;
		public boolean show;
		public String name;
		public String full_image_ldpi;
		public String full_image_mdpi;
		public String full_image_hdpi;
		public String msg;
		public String version;
		
		@Override
		public String toString() {
			return "Theme [flag=" + flag + ", show=" + show + ", name=" + name
					+ ", ldpi=" + full_image_ldpi + ", mdpi=" + full_image_mdpi
					+ ", hdpi=" + full_image_hdpi + ", msg=" + msg
					+ ", version=" + version + "]";
		}
		
		
		
	}

	/**
	 * Static nested, so it can be created on its own; NotificationIntentFactory makes these with
	 * only channelName, title and url set.
	 */
	public static class HotPics implements Serializable {
		
		
		private static final long serialVersionUID = 6629937982281489638L;
		
		public String channelName;
		public String module;
		public String title;
		public String introduction;public String half_image;
		public String full_image_ldpi;
		public String full_image_mdpi;
		public String full_image_hdpi;
		public String url;
		public long time;
		public int type;
		public String source;
		
		
		@Override
		public String toString() {
			return "\n    HotPics [module=" + module + ", channelName=" + channelName
					+ ", title=" + title + ", introduction=" + introduction
					+ ", half_image=" + half_image + ", full_image_ldpi="
					+ full_image_ldpi + ", full_image_mdpi=" + full_image_mdpi
					+ ", full_image_hdpi=" + full_image_hdpi + ", url=" + url
					+ ", time=" + time + ", type=" + type + ", source="
					+ source + "]";
		}
		
		/**
		 * Copies eight fields into a new NewsInfo, renaming half_image to pic; introduction and
		 * the three full_image urls are not carried over.
		 */
		public NewsInfo convert2NewsInfo() {
			NewsInfo mNewsInfo = new NewsInfo();
			mNewsInfo.module = this.module;
			mNewsInfo.title = this.title;
			mNewsInfo.type = this.type;
			mNewsInfo.channelName = this.channelName;
			mNewsInfo.pic = this.half_image;
			mNewsInfo.url = this.url;
			mNewsInfo.time = this.time;
			mNewsInfo.source = this.source;
			return mNewsInfo;
		}
		
		
	}
	
	public boolean flag = false;
	public IndexPage.Update update = new IndexPage.Update();
	public double nav_lw_radio;
	/**
	 * Starts empty so transform2HP-style builders can add channels without a null check.
	 */
	public List<ChanelItem> nav = new ArrayList<ChanelItem>();
	public List<HotPics> pics = new ArrayList<HotPics>();
	public Theme theme;
	public int userid;
	@Override
	public String toString() {
		return "HotsAndHomePage [flag=" + flag + ", update=" + update
				+ ", nav_lw_radio" + nav_lw_radio + ", nav=" + nav + ", pics=" + pics
				+ ", theme=" + theme + ", userid=" + userid + "]";
	}
	
	
	
	
}
