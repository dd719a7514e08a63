/*
 * Names the four title bar buttons: a home button and three menu buttons.
 */
package com.renbevia.widget;

/**
 * 标题栏按钮
 */
public enum TitleButtonType {
	HOME, MENU, MENU_1, MENU_2
}
