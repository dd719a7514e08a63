/*
 * Describes one channel entry as public fields: id and parent id, module, name, icon, url,
 * introduction, and UI state such as select, newCount and rank.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;

/**
 * <p>功 能：频道项</p>
 */
public class ChanelItem implements Serializable {
	private static final long serialVersionUID = -2691052383470293128L;
	public int id;
	public int pid;
	public String name;
	public String icon;
	public String url;
	public int module;
	public boolean isHaveChild;
	public String introduction;
	public boolean select;
	public int newCount;
	public int rank;
	
	/**
	 * Sets only id, pid, module, name and url; every other field keeps its Java default (null, 0
	 * or false) until assigned.
	 */
	public ChanelItem(int id, int pid, int module, String name, String url) {
		super();
		this.id = id;
		this.pid = pid;
		this.module = module;
		this.name = name;
		this.url = url;
	}



	@Override
	public String toString() {
		return "\n    ChanelItem [id=" + id + ", pid=" + pid + ", name=" + name
				+ ", icon=" + icon + ", url=" + url + ", module=" + module
				+ ", isHaveChild=" + isHaveChild + ", select=" + select
				+ ", newCount=" + newCount + ", rank=" + rank + "]";
	}
	
	
	
}
