/*
 * Home-page configuration model: logo, head adverts, channel list, title picture, a shown count,
 * pictures, foot adverts, theme and update info. All nested types except Update are inner classes,
 * so each of their instances holds the enclosing object.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.List;

public class IndexPage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * isUpdSelect is a field separate from update.flag.
	 */
	public boolean isUpdSelect;
	public String url;
	public Logo logo;
	public List<TopAdvert> headAds;
	public List<Chanel> nav;
	public Suptitlepic suptitlepic;
	public int shownum;
	public List<Pic> pics;
	public FootAds footAds;
	public Theme theme;
	
	public Update update;

	@Override
	public String toString() {
		// toString omits the update field.
		return "IndexPage [isUpdSelect=" + isUpdSelect + ", url=" + url + ", logo=" + logo + ", headAds=" + headAds
				+ ", nav=" + nav + ", suptitlepic=" + suptitlepic + ", shownum=" + shownum + ", pics=" + pics
				+ ", footAds=" + footAds + ", theme=" + theme + "]";
	}

	/**
	 * 版本更新
	 * 
	 */
	public static class Update implements Serializable {

		/**
		 * Update is static, so it can be created without an IndexPage. Theme, Logo, TopAdvert,
		 * Suptitlepic and FootAds are inner classes that need an enclosing IndexPage.
		 */
		private static final long serialVersionUID = 1L;
		public boolean flag;
		public String url;

		@Override
		public String toString() {
			// The isUpdSelect label here prints Update.flag, not IndexPage.isUpdSelect.
			return "Update [isUpdSelect=" + flag + ", url=" + url + "]";
		}
	}

	/**
	 * 换肤
	 * 
	 */
	public class Theme implements Serializable {

		private static final long serialVersionUID = 1L;

		public boolean flag;
		public boolean show;
		public String name;
		public String themeurl;
		public String msg;
		public String version;

		@Override
		public String toString() {
			return "Theme [flag=" + flag + ", show=" + show + ", name=" + name + ", themeurl=" + themeurl
					+ ", msg=" + msg + ", version=" + version + "]";
		}

	}

	/**
	 * Logo
	 * 
	 */
	public class Logo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String pic;
		public String url;

		@Override
		public String toString() {
			return "Logo [name=" + name + ", pic=" + pic + ", url=" + url + "]";
		}
	}

	/**
	 * head ad
	 * 
	 */
	public class TopAdvert implements Serializable {
		private static final long serialVersionUID = 1L;
		public String adtype;
		public String title;
		public String url;

		@Override
		public String toString() {
			// TopAdvert prints under the label HeadAds.
			return "HeadAds [adtype=" + adtype + ", title=" + title + ", url=" + url + "]";
		}
	}

	/**
	 * 广告图？
	 * 
	 */
	public class Suptitlepic implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean flag;
		public String pic;

		@Override
		public String toString() {
			return "Suptitlepic [flag=" + flag + ", pic=" + pic + "]";
		}
	}

	/**
	 * footAds
	 * 
	 */
	public class FootAds implements Serializable {

		private static final long serialVersionUID = 1L;

		public boolean flag;
		/**
		 * Advert is an inner class of FootAds, so each Advert needs a FootAds instance, which in
		 * turn needs an IndexPage.
		 */
		public List<Advert> ads;
		
		/**
		 * advert
		 * 
		 */
		public class Advert implements Serializable {
			private static final long serialVersionUID = 1L;
			public String title;
			public String pic;
			public String url;
			@Override
			public String toString() {
				return "Advert [title=" + title + ", pic=" + pic + ", url=" + url + "]";
			}
			
		}
		@Override
		public String toString() {
			return "FootAds [flag=" + flag + ", ads=" + ads + "]";
		}
	}

}
