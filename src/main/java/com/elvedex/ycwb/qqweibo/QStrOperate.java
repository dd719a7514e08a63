package com.elvedex.ycwb.qqweibo;

/**
 * 字符串判断
 */
public class QStrOperate {

	/** 非空、非空白且不是 "null" */
	public static boolean hasValue(String str) {
		return str != null && str.trim().length() > 0 && !"null".equals(str);
	}
}
