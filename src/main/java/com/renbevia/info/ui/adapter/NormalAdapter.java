package com.renbevia.info.ui.adapter;

import android.content.Context;

import com.renbevia.info.framwork.SimpleAdapter;

public class NormalAdapter extends SimpleAdapter {
	private Context mContext = null;

	public NormalAdapter(Context cxt) {
		mContext = cxt;
	}

	/**
	 * Floating menu is always enabled for this adapter; backHome does nothing.
	 */
	public boolean isEnableFloatMenu() {
		return true;
	}

	public void backHome(Context cxt) {
         
	}

}
