/*
 * Implemented by screens that accept a SearchEntity and run the search.
 */
package com.elvedex.ycwb.impl;

/**
 * 可以搜索的界面
 */
public interface ISearchAbility {

	void onSearch(SearchEntity entity);

	/**
	 * 搜索条件:标题,起止时间(毫秒,0为不限)
	 */
	class SearchEntity {
		public String title;
		public long beginTime;
		public long endTime;
	}
}
