/*
 * Shows a grid of channel checkboxes fetched from a server and posts the user's choice back. A
 * single inner task class does both jobs: the LOADING or SAVING code given to execute picks the
 * work in doInBackground and is returned so onPostExecute takes the matching branch. listCha holds
 * the fetched channels and listCheckCha the selected subset. Checkbox toggles in the adapter keep
 * each channel's select flag and listCheckCha in step. A sibling ChannelPushReceiveFragment,
 * looked up by id, drives canClick, which decides whether the checkboxes react to taps.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPushFragment extends SherlockFragment implements ChannelPushReceiveFragment.OnReceiveClickListener, View.OnClickListener, IRefreshAbility{
	/**
	 * Task codes: passed to execute, returned by doInBackground and switched on again in
	 * onPostExecute.
	 */
	public static final int LOADING = 1;
	public static final int SAVING = 2;

	public final String TAG = getClass().getName();
	private GridView mGridView;
	private Button mButton;
	private ProgressBar mProgressBar;
	
	private List<Chanel> listCha;
	/**
	 * Rebuilt from the server's select flags on each successful load, then edited by checkbox
	 * toggles; a save sends exactly this list.
	 */
	private ArrayList<Chanel> listCheckCha;

	private ChannelPushAdapter channelPushAdapter;
	
	/**
	 * Mirrors the receive switch of the sibling fragment and is applied to each checkbox when its
	 * view is built.
	 */
	private boolean canClick;
	
	public static ChannelPushFragment instance(){
		return new ChannelPushFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_setting_channel_push, null);
		mGridView = (GridView) layout.findViewById(R.id.gv_channel_push);
		mButton = (Button) layout.findViewById(R.id.btn_channel_push_save);
		mButton.setOnClickListener(this);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.pb_loading);
		
		// The enclosing layout must hold the receive fragment under this id; a null result makes
		// the next line throw.
		ChannelPushReceiveFragment fragment = (ChannelPushReceiveFragment) getFragmentManager().findFragmentById(R.id.fragment_setting_channel_push_receive);
		fragment.setOnReceiveClickListener(this);
		// Starting value only; later changes arrive through click.
		canClick = fragment.isReceive();
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here because the task needs getActivity for the user parameters.
		new LoadAsyncTaskEx().execute(LOADING);
	}
	
	@Override
	public void click(boolean canReceive) {
		// Redrawing makes getView call setClickable again with the new value on every visible
		// checkbox.
		canClick = canReceive;
		if(channelPushAdapter != null)
			channelPushAdapter.notifyDataSetChanged();
	}

	class LoadAsyncTaskEx extends AsyncTaskEx<Integer, Integer, Integer> {
		/**
		 * Stays null when the server gives no response or the body fails to parse, and
		 * onPostExecute reads null as a failed save.
		 */
		private JSONObject jsonResult;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
			case LOADING:
				Navigation navigation = JsonFetcher.fetcherNavigation("http://app.example/api/nioConfigInit.do?tstag=t", PhoneInfo.getUserInfoParams(getActivity()));
				// A failed fetch leaves listCha null, which onPostExecute reports with a timeout
				// toast.
				listCha = navigation == null?null:navigation.nav;
				L.i(TAG, listCha);
				break;
			case SAVING:
				// With nothing selected no request is sent; returning SAVING lets onPostExecute
				// show the nothing-selected toast.
				if(listCheckCha != null && listCheckCha.size() != 0){
					// selected channels joined as "id:module,id:module"
					StringBuilder sb = new StringBuilder();
					for(Chanel nav: listCheckCha){
						sb.append(nav.id+":"+nav.module+",");
					}
					// The list is non-empty here, so there is always a trailing comma to drop: ids
					// 3 and 5 with modules a and b give "3:a,5:b," and then "3:a,5:b".
					sb.deleteCharAt(sb.length()-1);
					Map<String, String> param = new HashMap<String, String>();
					JSONObject jsonObject = new JSONObject();
					try {
						// The joined string is wrapped as a JSON object with key nav and sent as
						// the value of the form field Nav.
						jsonObject.put("nav", sb.toString());
						param.put("Nav", jsonObject.toString());
						L.i(TAG, param.toString());
						String response = HttpFetcher.executePost("http://app.example/api/updNioConfig.do?tstag=t", param);
						if(response != null){
							L.i(TAG, response);
							jsonResult = new JSONObject(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					return SAVING;
				}
				break;
			}
			return params[0];
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(ProgressBar.INVISIBLE);
			switch (result) {
			case LOADING:
				if(listCha == null)
					ToastUtil.showShortTimeMsg("联网超时");
				else{
					// Rebuilding from the fetched flags drops any toggles that were not saved.
					listCheckCha = new ArrayList<Chanel>();
					for (int i = 0; i < listCha.size(); i++) {
						if(listCha.get(i).select){
							listCheckCha.add(listCha.get(i));
						}
					}
					// Each load builds a new adapter over the new list, so getView's listeners
					// always act on the current channels.
					channelPushAdapter = new ChannelPushAdapter(listCha);
					mGridView.setAdapter(channelPushAdapter);
				}
				break;
			case SAVING:
				if(listCheckCha == null || listCheckCha.size() == 0){
					ToastUtil.showShortTimeMsg("频道推送没选择");
				}else{
					try {
						// Success needs a parsed response whose flag is true; if flag is missing
						// getBoolean throws, the catch below runs and neither a toast nor a dialog
						// appears.
						if(jsonResult != null && jsonResult.getBoolean("flag")){
							ToastUtil.showShortTimeMsg("保存成功");
							// 用户已离开时(fragment已脱离activity)没有要关的界面
							if(getActivity() != null)
								getActivity().finish();
						} else {
							String message = "保存失败，是否重新保存？";
							// A server msg that is present and not JSON null replaces the default
							// text in front of the retry question.
							if(jsonResult != null && !jsonResult.isNull("msg")){
								message = jsonResult.getString("msg") + "是否重新保存？";
							}
							if(getActivity() != null)
								new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(message).setPositiveButton("是", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// A retry runs a fresh task, so it sends the selection as
										// it stands when the button is pressed.
										new LoadAsyncTaskEx().execute(SAVING);
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										getActivity().finish();
									}
								}).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		new LoadAsyncTaskEx().execute(SAVING);
	}
	
	public class ChannelPushAdapter extends GenericListAdapter<Chanel>{

		public ChannelPushAdapter(List<Chanel> list) {
			super(list);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CheckBox checkBox;
			
			// Each call inflates a new item whose root view is the checkbox itself.
			View view = LinearLayout.inflate(mContext, R.layout.setting_channel_choice_item, null);
			checkBox = (CheckBox) view;
			checkBox.setChecked(mList.get(position).select);
			checkBox.setText(mList.get(position).name);
			// The listener is attached after setChecked, so setting the starting state does not
			// fire it.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// mList is the list the adapter was built over; listCha may have been set to
						// null by a failed refresh since.
						mList.get(position).select = true;
						listCheckCha.add(mList.get(position));
					}else{
						mList.get(position).select = false;
						listCheckCha.remove(mList.get(position));
					}
				}
			});
			// With receiving off the checkbox ignores taps but still shows its state.
			checkBox.setClickable(canClick);
			return view;
		}
	}

	@Override
	public void refresh() {	
		// Reloads from the server, replacing the grid and resetting the selection to the server's
		// flags.
		new LoadAsyncTaskEx().execute(LOADING);
	}
}
