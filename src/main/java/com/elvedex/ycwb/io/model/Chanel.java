/*
 * A channel node kept in a flat list, where pid holds the parent channel's id and -1 marks a
 * top-level channel. Each query method takes the whole list and scans it in order, so results keep
 * list order and each call walks the list once or twice. The constructor does not set select, pic,
 * isHaveChild or icon.
 */
package com.elvedex.ycwb.io.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chanel implements Serializable {
	private static final long serialVersionUID = -3761835703133094492L;

	public int id;
	public int pid;
	public String name;
	public String url;
	public int module;
	public boolean select;

	// 频道背景图片、频道是否具有子频道
	public String pic;
	public boolean isHaveChild;
	
	//频道图标
	public String icon;

	public Chanel(int id, int pid, int module, String name, String url) {
		super();
		this.id = id;
		this.pid = pid;
		this.module = module;
		this.name = name;
		this.url = url;
	}

	@Override
	public String toString() {
		return "\n    Nav [id=" + id + ", pid=" + pid + ", name=" + name + ", url=" + url + ", "
				+ "module=" + module + ", select=" + select + ", pic=" + pic + ", "
				+ "isHaveChild=" + isHaveChild + "]";
	}

	/**
	 * 获取当前频道的子频道
	 */
	public List<Chanel> getSubordinate(List<Chanel> navs) {
		// Collects every channel whose pid equals this id, in list order. It returns an empty list
		// when there are none; a null navs throws NullPointerException.
		List<Chanel> subordinateNavs;
		int count;
		subordinateNavs = new ArrayList<Chanel>();
		for (count = 0; count < navs.size(); count++) {
			Chanel nav = navs.get(count);
			if (nav.pid == this.id) {
				subordinateNavs.add(nav);
			}
		}
		return subordinateNavs;
	}

	/**
	 * 获取当前频道的父频道的兄长（同级）
	 */
		public List<Chanel> getSuperior(List<Chanel> navs) {
			// First finds the channel whose id equals this pid, stopping at the first match. It
			// then gathers every channel sharing that parent's pid, which is the parent together
			// with its siblings.
			List<Chanel> superiorNavs;
			Chanel superiorNav = null;
			int count;
			for (count = 0; count < navs.size(); count++) {
				Chanel nav = navs.get(count);
				if (nav.id == this.pid) {
					superiorNav = nav;
					break;
				}
			}
			// When no parent is found, the result is null rather than an empty list. This happens,
			// for example, for a top-level channel with pid -1 when no channel has id -1, so
			// callers must check for null.
			if (superiorNav == null) {
				superiorNavs = null;
			} else {
				superiorNavs = new ArrayList<Chanel>();
				for (count = 0; count < navs.size(); count++) {
					Chanel nav = navs.get(count);
					if (nav.pid == superiorNav.pid) {
						superiorNavs.add(nav);
					}
				}
			}
			return superiorNavs;
		}

		/**获取当前频道的兄弟（同级）
		 */
		public ArrayList<Chanel> getSibling(List<Chanel> navs) {
			// The result includes this channel itself when it is in navs, since its own pid
			// matches. For a top-level channel it equals the getParent result.
			ArrayList<Chanel> siblingNavs = new ArrayList<Chanel>();
			Chanel nav;
			int count;
			for (count = 0; count < navs.size(); count++) {
				nav = navs.get(count);
				if (nav.pid == this.pid) {
					siblingNavs.add(nav);
				}
			}
			return siblingNavs;
		}

		/**
		 获取顶级频道（pid为-1）
		 */
		public static List<Chanel> getParent(List<Chanel> navs) {
			// Static, because it filters only on pid == -1 and needs no current channel; results
			// keep list order.
			List<Chanel> parentNavs;
			Chanel parentNav;
			int count;
			parentNavs = new ArrayList<Chanel>();
			for (count = 0; count < navs.size(); count++) {
				parentNav = navs.get(count);
				if (parentNav.pid == -1) {
					parentNavs.add(parentNav);
				}
			}
			return parentNavs;
		}
}
