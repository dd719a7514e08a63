package com.renbevia.app;

/**
 * 框架库的 R(手工维护):标题栏按钮 id 保持代码中比较的数值 0x6f120451..54(home、menu、menu1、menu2),
 * 其余成员指向生成的 com.elvedex.ycwb.R。
 */
public final class R {
	public static final class id {
		public static final int titleView_home = 0x6f120451;
		public static final int titleView_menu = 0x6f120452;
		public static final int titleView_menu1 = 0x6f120453;
		public static final int titleView_menu2 = 0x6f120454;
	}
	public static final class attr {
		public static final int titleViewStyle = com.elvedex.ycwb.R.attr.titleViewStyle;
		public static final int ScrollableTabViewStyle1 = com.elvedex.ycwb.R.attr.ScrollableTabViewStyle1;
	}
	public static final class string {
		public static final int screen = com.elvedex.ycwb.R.string.screen;
		public static final int removeItem = com.elvedex.ycwb.R.string.removeItem;
	}
	public static final class styleable {
		public static final int[] TitleViewStyle = com.elvedex.ycwb.R.styleable.TitleViewStyle;
		public static final int[] ScrollWebViewStyle = com.elvedex.ycwb.R.styleable.ScrollWebViewStyle;
		public static final int[] ScrollableTabViewStyle1 = com.elvedex.ycwb.R.styleable.ScrollableTabViewStyle1;
	}
	public static final class color {
		public static final int color_black = com.elvedex.ycwb.R.color.color_black;
		public static final int color_gray = com.elvedex.ycwb.R.color.color_gray;
		public static final int transparent = com.elvedex.ycwb.R.color.transparent;
		public static final int white = com.elvedex.ycwb.R.color.white;
	}
	public static final class dimen {
		public static final int dp1 = com.elvedex.ycwb.R.dimen.dp1;
	}
	public static final class drawable {
		public static final int content_discard = com.elvedex.ycwb.R.drawable.content_discard;
	}
}
