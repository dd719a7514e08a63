/*
 * Stores values under a fixed set of keys, each first set to an empty string. The map is public
 * and read and written directly by get, set and contain.
 */
package com.elvedex.ycwb.sinaweibo;

import java.util.HashMap;

public class DomainObject {
	
	public HashMap<String, Object> values = new HashMap<String, Object>();
	
	public DomainObject(String... keys){
		this.values.clear();
		for(String key : keys){
			values.put(key, "");
		}
	}
	
	/**
	 * 此方法用户获取修改过的返回类的值
	 * */
	public String get(String key){
		// A key that was never stored gives the text "null", because String.valueOf receives a
		// null value.
		return String.valueOf(this.values.get(key));
	}
	
	public boolean getBoolean(String key){
		// Only the text "true", in any letter case, gives true. "1" or "" gives false.
		return Boolean.valueOf((this.values.get(key)).toString());
	}
	

	public void set(String key, String value){
		this.values.put(key, value);
	}

	/**
	 * 此方法用于判断自己要获取的值是否在
	 * 返回值内
	 * */
	public boolean contain(String key){
		return this.values.containsKey(key);
	}
}
