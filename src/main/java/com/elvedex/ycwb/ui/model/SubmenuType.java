/*
 * The four kinds of side-menu entry, carried by MenuItemData.type.
 */
package com.elvedex.ycwb.ui.model;

/**
 * 右侧菜单项的类型
 */
public enum SubmenuType {
	SEARCH, WEATHER, TEXTSIZE, SETTING
}
