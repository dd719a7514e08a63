/*
 * Mutable holder for one side-menu entry: the display title, a drawable resource id, and the
 * SubmenuType that identifies the entry's action.
 */
package com.elvedex.ycwb.ui.model;

/**
 * 右侧菜单项:标题、图标资源id与类型
 */
public class MenuItemData {
	public String title;
	public int iconRes;
	public SubmenuType type;

	public MenuItemData(String title, int iconRes, SubmenuType type) {
		this.title = title;
		this.iconRes = iconRes;
		this.type = type;
	}
}
