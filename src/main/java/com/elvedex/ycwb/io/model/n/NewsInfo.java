/*
 * Serves as a news item holder that other models convert into and out of.
 * HotsAndHomePage.HotPics.convert2NewsInfo fills one, and its three methods copy shared fields
 * into a new Collect, ImagePros or VideoProsBase, renaming comments to commentCount in each. None
 * of the three copies module, channelName or type.
 */
package com.elvedex.ycwb.io.model.n;

import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.VideoProsBase;

import java.io.Serializable;

/**
 * <p>功 能：工具类，无json对象</p>
 */
public class NewsInfo implements Serializable {
	public static final int MODULE_TYPE_NEWS = 1;
	public static final int MODULE_TYPE_PICS = 3;
	
	private static final long serialVersionUID = 7601606224035902718L;
	/**
	 * A String here, unlike the int module fields in ChanelItem and NewsBody.
	 */
	public String module;
	public String suptype;
	public String title;
	public String channelName;
	public String pic;
	public String url;
	public long time;
	public String source;
	public int clickCount;
	public int type;
	public int comments;
	@Override
	public String toString() {
		return "\n      NewsItem [module=" + module + ", title=" + title
				+ ", channelName=" + channelName + ", pic=" + pic + ", url="
				+ url + ", time=" + time + ", source=" + source
				+ ", clickCount=" + clickCount + ", type=" + type
				+ ", comments=" + comments + "]";
	}
	
	/**
	 * <p>功 能：向收藏转换</p>
	 */
	public Collect transform(String type){
		// The caller's type argument goes into collect.type; besides the fields listed in the
		// overview, pic and suptype are left out of a Collect.
		Collect collect = new Collect();
		collect.title = this.title;
		collect.url = this.url;
		collect.time = this.time;
		collect.type = type;
		collect.source = this.source;
		collect.clickCount = this.clickCount;
		collect.commentCount = this.comments;
		return collect;
	}
	
	public ImagePros convert2ImagePros(){
		// Copies title, pic, url, time, suptype, source, clickCount and comments, the same eight
		// fields convert2VideoProsBase copies.
		ImagePros mImagePros = new ImagePros();
		mImagePros.title = this.title;
		mImagePros.pic = this.pic;
		mImagePros.url = this.url;
		mImagePros.time = this.time;
		mImagePros.suptype = this.suptype;
		mImagePros.source = this.source;
		mImagePros.clickCount = this.clickCount;
		mImagePros.commentCount = this.comments;
		return mImagePros;
	}
	public VideoProsBase convert2VideoProsBase(){
		VideoProsBase mVideoProsBase = new VideoProsBase();
		mVideoProsBase.title = this.title;
		mVideoProsBase.pic = this.pic;
		mVideoProsBase.url = this.url;
		mVideoProsBase.time = this.time;
		mVideoProsBase.suptype = this.suptype;
		mVideoProsBase.source = this.source;
		mVideoProsBase.clickCount = this.clickCount;
		mVideoProsBase.commentCount = this.comments;
		return mVideoProsBase;
	}
	
}
