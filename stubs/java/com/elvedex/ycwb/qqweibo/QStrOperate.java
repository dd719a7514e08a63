// Stand-in for the Tencent Weibo SDK's QStrOperate, which the app's qqweibo copy of the SDK (QArrayList, OAuthV2Util) calls.
package com.elvedex.ycwb.qqweibo;

public class QStrOperate {

	/** A value is one that is set and not empty. */
	public static boolean hasValue(String str) {
		return str != null && !"".equals(str);
	}
}
