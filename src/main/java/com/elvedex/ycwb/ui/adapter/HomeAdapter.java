/*
 * Builds the right-hand menu entries from the home_menu_right string array. Each title is paired,
 * by its position, with an icon and a submenu type. The context given to the constructor is needed
 * for the resource lookup and must not be null.
 */
package com.elvedex.ycwb.ui.adapter;

import android.content.Context;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.model.MenuItemData;
import com.elvedex.ycwb.ui.model.SubmenuType;
import com.renbevia.info.framwork.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends SimpleAdapter{
	protected Context mContext = null;
	
	public HomeAdapter(Context ctx){
		mContext = ctx;
	}
    //构造右边的lv的数据
    public List<MenuItemData> buildMenuRight() {
        List<MenuItemData> items = new ArrayList<MenuItemData>();
        String[] titles = mContext.getResources().getStringArray(R.array.home_menu_right);
        
        int index = 0;
        for (String str : titles){
        	// Preset so that positions without their own case still get a type.
        	SubmenuType submenuType = SubmenuType.SEARCH;
        	// 图标资源 id
        	int iconRes;
        	// Titles 0 to 3 map to search, weather, text size and setting. A fifth or later title
        	// gets icon 0 and keeps the SEARCH type set above, so the array order must match these
        	// cases.
        	switch(index){
        	case 0:
        		iconRes = R.drawable.ic_menu_search;
        		submenuType = SubmenuType.SEARCH;
        		break;
        	case 1:
        		iconRes = R.drawable.ic_menu_weather;
        		submenuType = SubmenuType.WEATHER;
        		break;
        	case 2:
        		iconRes = R.drawable.ic_menu_textsize;
        		submenuType = SubmenuType.TEXTSIZE;
        		break;
        	case 3:
        		iconRes = R.drawable.ic_menu_setting;
        		submenuType = SubmenuType.SETTING;
        		break;
        	default:
        		iconRes = 0;
        		break;
        	}
        	
        	MenuItemData item = new MenuItemData(str, iconRes, submenuType);
            items .add(item);
            index++;
        }
        return items;
    }
}
