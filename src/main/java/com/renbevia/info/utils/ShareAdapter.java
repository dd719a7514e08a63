/*
 * Customizes the ShareSDK authorization page: onCreate turns off its pop-up animation and hides
 * its title bar.
 */
package com.renbevia.info.utils;

import android.view.View;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareAdapter extends AuthorizeAdapter{
    public ShareAdapter(){
    	
    }
    
    @Override
    public void onCreate(){
		disablePopUpAnimation();
	    getTitleLayout().setVisibility(View.GONE);
    }
}
