/*
 * Holds relative paths for the user-show and short-URL-expand endpoints. getUserInfo returns null.
 */
package com.elvedex.ycwb.sinaweibo;

import android.content.Context;

public class WeiboService {
	
	private final static String USER_SHOW = "users/show.json";
	private final static String EXPAND_URL = "short_url/expand.json";
	
	public static String getUserInfo(Context context, String uid){
		
		
		return null;
	}
	

}
