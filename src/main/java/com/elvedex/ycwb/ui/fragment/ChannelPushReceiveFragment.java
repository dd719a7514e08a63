/*
 * Holds one on/off receive setting, shown as a checkbox and stored under a boolean key in the
 * private "setting" preferences. The value is read when the activity is created, flipped in memory
 * by taps on the row or the checkbox, and written back only when the fragment is destroyed. Each
 * flip is also passed to the registered listener.
 */
package com.elvedex.ycwb.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.R;

public class ChannelPushReceiveFragment extends SherlockFragment implements View.OnClickListener{
	/**
	 * A missing entry reads as true, so receiving starts on.
	 */
	public static final String IS_RECEIVE_BROADCAST = "is_receive_broadcast";

	private RelativeLayout layout;
	private CheckBox checkBox;
	
	private boolean canReceive;
	
	private OnReceiveClickListener onReceiveClickListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (RelativeLayout) inflater.inflate(R.layout.fragment_setting_channel_push_receive, null);
		checkBox = (CheckBox) layout.findViewById(R.id.cb_channel_push_receive);
		
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		canReceive = checkReceive();
		checkBox.setChecked(canReceive);
		
		layout.setOnClickListener(this);
		// The row and the checkbox share one handler, so a tap on either flips the same flag.
		checkBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		canReceive = !canReceive;
		// A tap on the checkbox has already toggled it; setting it from the flag keeps box and
		// flag matched for either tap target.
		checkBox.setChecked(canReceive);
		if(onReceiveClickListener != null)
			onReceiveClickListener.click(canReceive);
	}
	
	public boolean isReceive(){
		return canReceive;
	}

	private boolean checkReceive(){
		return getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(IS_RECEIVE_BROADCAST, true);
	}
	
	private void updateSetting(){
		SharedPreferences prefs = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(IS_RECEIVE_BROADCAST, canReceive);
		// commit writes synchronously before onDestroy returns.
		edit.commit();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This is the only place the flag is stored, so a flip is not saved until the fragment is
		// destroyed.
		updateSetting();
	}
	
	public void setOnReceiveClickListener(
			OnReceiveClickListener onReceiveClickListener) {
		this.onReceiveClickListener = onReceiveClickListener;
	}

	public interface OnReceiveClickListener{
		public void click(boolean canReceive);
	}
	
}
