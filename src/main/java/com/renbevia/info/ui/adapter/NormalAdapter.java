package com.renbevia.info.ui.adapter;

import android.app.Activity;
import android.content.Context;

import com.elvedex.ycwb.ui.HomeActivity;
import com.renbevia.info.framwork.SimpleAdapter;

public class NormalAdapter extends SimpleAdapter {
	private Context mContext = null;

	public NormalAdapter(Context cxt) {
		mContext = cxt;
	}

	/**
	 * Floating menu is always enabled for this adapter; backHome returns to the program's home page.
	 */
	public boolean isEnableFloatMenu() {
		return true;
	}

	public void backHome(Context cxt) {
		HomeActivity.backHome((Activity) cxt);
	}

}
