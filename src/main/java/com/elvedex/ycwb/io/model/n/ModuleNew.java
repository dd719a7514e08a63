/*
 * Holds one module's news response: a flag, HotPics picture stories, the NewsInfo list and a
 * MoreNewsInfo.More block, reusing types from HotsAndHomePage and MoreNewsInfo.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;
import java.util.List;

/**
 * <p>功 能：微博/晚点检测新闻</p>
 */
public class ModuleNew implements Serializable {

	private static final long serialVersionUID = 7656864914550020787L;
	
	public boolean flag;
	public List<HotsAndHomePage.HotPics> pics ;
	public List<NewsInfo> list;
	public MoreNewsInfo.More more;
	@Override
	public String toString() {
		return "Module [\n    flag=" + flag + ", \n    pics=" + pics + ", \n    list=" + list
				+ ", \n    more=" + more + "]";
	}
	
	
}
