/*
 * Lets the user tick which news channels to follow and posts the ticked set back to the server.
 * onActivityCreated and refresh start a LOADING task that fetches every channel in the background.
 * On the UI thread it rebuilds selectedNavs and loadedSelectedNavs from each channel's select
 * flag, then binds the grid. The checkbox listeners keep selectedNavs in step with the ticks, and
 * the save button, the failure dialog and the back-key dialog each start a SAVING task that
 * serialises selectedNavs. The save button gets its listener only after a successful load.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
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

public class ChannelChoiceFragment extends SherlockFragment implements
		IRefreshAbility, View.OnKeyListener {

	private GridView mGridView;
	private Button mButton;
	private ProgressBar mProgressBar;
	/**
	 * Mode codes are passed as the task's single parameter and returned unchanged from
	 * doInBackground, so onPostExecute knows which branch to finish.
	 */
	private final int LOADING = 1;
	private final int SAVING = 2;

	/**
	 * navs holds every channel from the server. selectedNavs holds the channels currently ticked,
	 * in the order they were ticked. loadedSelectedNavs holds the ticked set as loaded and is used
	 * only to detect unsaved changes.
	 */
	private List<Chanel> navs;
	private List<Chanel> selectedNavs = new ArrayList<Chanel>();
	private List<Chanel> loadedSelectedNavs = new ArrayList<Chanel>();

	private final String TAG = this.getClass().getName();

	private ChannelChoiceAdapter mChannelChoiceAdapter;

	public static ChannelChoiceFragment instance() {
		return new ChannelChoiceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_setting_channel_choice, null);
		mGridView = (GridView) relativeLayout
				.findViewById(R.id.gv_channel);
		mButton = (Button) relativeLayout.findViewById(R.id.btn_channel_save);
		mProgressBar = (ProgressBar) relativeLayout
				.findViewById(R.id.pb_loading);
		return relativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here rather than in onCreateView because doInBackground calls
		// getActivity() to build the user parameters.
		new LoadAsyncTaskEx().execute(LOADING);
	}

	// Adapter
	public class ChannelChoiceAdapter extends GenericListAdapter<Chanel> {

		public ChannelChoiceAdapter(List<Chanel> list) {
			super(list);
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh row is inflated on every call and the recycled view is ignored, so each row
			// gets a new checkbox whose listener is bound to this position.
			view = View.inflate(mContext, R.layout.setting_channel_choice_item,
					null);
			CheckBox checkBox = (CheckBox) view;
			// The checked state is restored before the listener is attached, so this call does not
			// add to or remove from selectedNavs.
			checkBox.setChecked(mList.get(position).select);
			checkBox.setText(mList.get(position).name);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Keeps the select flag and membership in selectedNavs in step. Ticking appends, so
					// the saved order follows the order of ticking.
					if (isChecked) {
						// The adapter was built from navs, so position indexes the same channel
						// here as in mList.
						navs.get(position).select = true;
						selectedNavs.add(navs.get(position));
					} else {
						navs.get(position).select = false;
						selectedNavs.remove(navs.get(position));
					}
				}
			});
			return view;
		}
	}

	class LoadAsyncTaskEx extends AsyncTaskEx<Integer, Integer, Integer> {

		private JSONObject jsonResult;

		// 更新操作执行前要执行的代码段。这一步通常用于给用户一些提示。
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			switch (params[0]) {
			case LOADING:
				Navigation nav = JsonFetcher
						.fetcherNavigation("http://wap.news.example/app/selectNavsInit.do?tstag=t",PhoneInfo.getUserInfoParams(getActivity()));
				// A null Navigation leaves navs null, which onPostExecute reports as a failed
				// load.
				navs = nav == null ? null : nav.nav;
				break;
			case SAVING:
				// Nothing is posted when no channel is ticked; onPostExecute then shows the
				// empty-selection toast instead of a result.
				if (null == selectedNavs || selectedNavs.size() == 0) {
					return params[0];
				}
				// Builds id:module pairs joined by commas. For example, ids 3 and 7 with modules 1
				// and 2 give "3:1,7:2". The trailing comma is dropped below, which needs selectedNavs to
				// be non-empty, as checked above.
				StringBuilder s = new StringBuilder();
				for (Chanel channel : selectedNavs) {
					s.append(channel.id + ":" + channel.module + ",");
				}
				s.deleteCharAt(s.length() - 1);

				Map<String, String> postParams = new HashMap<String, String>();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("nav", s.toString());
					// The id:module string is wrapped as a JSON object under "nav" and sent as the
					// value of the form field Nav.
					postParams.put("Nav", jsonObject.toString());
					String response = HttpFetcher.executePost(
							"http://wap.news.example/app/user/updchannel.do?tstag=t", postParams);
					// jsonResult stays null when the response is null or fails to parse, and
					// onPostExecute treats that as a failed save.
					if (response != null) {
						jsonResult = new JSONObject(response);
						L.i(TAG, jsonObject.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return params[0];
		}

		// 更新操作执行后要执行的代码段。这一步一般用于将更新结果反馈给用户
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.INVISIBLE);
			switch (result) {
			case LOADING:
				if (navs == null) {
					ToastUtil.showShortTimeMsg("获取数据失败");
					return;
				} else {
					// Both lists are cleared before refilling, so a refresh does not add the same
					// channels twice.
					if (null != selectedNavs&& selectedNavs.size() != 0) {
						selectedNavs.clear();
					}
					if (null != loadedSelectedNavs && loadedSelectedNavs.size() != 0) {
						loadedSelectedNavs.clear();
					}
					for (int i = 0; i < navs.size(); i++) {// 哪几个频道是被选中的
						if (navs.get(i).select) {
							// The same Chanel objects go into both lists, so later differences
							// come only from list membership.
							selectedNavs.add(navs.get(i));
							loadedSelectedNavs.add(navs.get(i));
						}
					}
					mChannelChoiceAdapter = new ChannelChoiceAdapter(navs);
					mGridView.setAdapter(mChannelChoiceAdapter);
					// The save listener is attached on each successful load, so saving cannot
					// start before channels exist.
					mButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new LoadAsyncTaskEx().execute(SAVING);
						}
					});
				}
				break;
			case SAVING:
				// Checked again because doInBackground skipped the post when the selection was
				// empty.
				if (null != selectedNavs && selectedNavs.size() != 0) {
					try {
						// A save counts as successful only if the response parsed and its flag is
						// true; if flag is missing, getBoolean throws and the catch below only
						// prints the trace.
						if (jsonResult != null && jsonResult.getBoolean("flag")) {// 更新成功
							ToastUtil.showShortTimeMsg("保存成功");
							// On success the new selection is handed to HomeNavigationFragment and
							// the hosting activity is closed.
							HomeNavigationFragment.updateNavs(selectedNavs);
							getActivity().finish();
						} else {// 更新失败
							String msg = "保存失败，是否重新保存？";
							if (null != jsonResult) {
								// The server's msg replaces the default text when present and not
								// JSON null.
								if (!jsonResult.isNull("msg")) {
									msg = jsonResult.getString("msg")+ "是否重新保存？";
								}
							}
							new AlertDialog.Builder(getActivity())
									.setTitle("提示")
									.setMessage(msg)
									.setPositiveButton(
											"是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Retrying reposts the current selection with a new
													// task.
													new LoadAsyncTaskEx()
															.execute(SAVING);
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													getActivity().finish();
												}
											}).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToastUtil.showShortTimeMsg("选择频道不能为空!");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Compares the two lists as sets: the sizes must match and each must contain the other, so a
	 * different ticking order alone is not a change. For example, loaded [A,B] against current
	 * [B,A] gives false, while unticking B and ticking C gives true.
	 */
	private boolean isChange() {
		return selectedNavs.size() != loadedSelectedNavs.size()
				|| !selectedNavs.containsAll(loadedSelectedNavs)
				|| !loadedSelectedNavs.containsAll(selectedNavs);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes the back key only when the selection differs from the loaded one; returning
		// false otherwise lets normal back handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isChange()) {
			new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage("是否保存频道选择？")
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new LoadAsyncTaskEx().execute(SAVING);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									getActivity().finish();
								}
							}).show();

			return true;
		}
		return false;
	}

	@Override
	public void refresh() {
		// Reloads from the server, which resets both selection lists and rebinds the grid.
		new LoadAsyncTaskEx().execute(LOADING);
	}
}
