/*
 * Static alert and confirm helpers, each taking a title and message and typed to return a
 * DialogFragment.
 */
package com.elvedex.ycwb.utils;

import android.support.v4.app.DialogFragment;

public class DialogFragmentUtil {
	public static DialogFragment alert(String title, String msg){
		return null;
	}
	public static DialogFragment confirm(String title, String msg){
		return null;
	}
	
}
