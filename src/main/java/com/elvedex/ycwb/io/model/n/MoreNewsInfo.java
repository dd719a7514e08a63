/*
 * Models a news list response: a flag, the NewsInfo items and a More block with its own flag, url
 * and msg.
 */
package com.elvedex.ycwb.io.model.n;

import java.io.Serializable;
import java.util.List;

/**
 * <p>功 能：json新闻列表</p>
 */
public class MoreNewsInfo implements Serializable{
	private static final long serialVersionUID = 7705168234055126484L;
	/**
	 * Non-static inner class, so constructing a More directly needs an enclosing MoreNewsInfo
	 * instance; ModuleNew reuses this type for its more field.
	 */
	public class More implements Serializable {
		private static final long serialVersionUID = 3303650579096157847L;
		public boolean flag;
		public String url;
		public String msg;
		public More() {
			super();
		}
		@Override
		public String toString() {
			return "More [flag= " + flag + ", url= " + url + ", msg= " + msg
					+ "]";
		}
		
	}
	public boolean flag;
	public List<NewsInfo> list;
	public More more;
	@Override
	public String toString() {
		return "MoreNewsInfo [flag= " + flag + ", list= " + list + ", more= "
				+ more + "]";
	}
	
	
	
	

}
