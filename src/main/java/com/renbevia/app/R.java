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
	}
	public static final class string {
		public static final int screen = com.elvedex.ycwb.R.string.screen;
	}
	public static final class styleable {
		public static final int[] TitleViewStyle = com.elvedex.ycwb.R.styleable.TitleViewStyle;
		public static final int[] ScrollWebViewStyle = com.elvedex.ycwb.R.styleable.ScrollWebViewStyle;
	}
}
