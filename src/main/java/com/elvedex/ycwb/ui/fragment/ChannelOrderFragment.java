/*
 * Lets the user drag channels into a new order and posts the full ordered list to the server. A
 * LOADING task, started from onActivityCreated or refresh, fetches the channels into navs, copies
 * them into loadedNavs and binds a TouchListView whose drop listener moves items within navs. The
 * save button, the failure dialog and the back-key dialog each start a SAVING task that serialises
 * navs in its current order as id:module pairs. onKey offers to save only when isChange finds the
 * order differs from the one loaded.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.elvedex.ycwb.ui.widget.TouchListView;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelOrderFragment extends SherlockFragment implements IRefreshAbility, View.OnKeyListener {

	private TouchListView mTouchListView;
	private Button mButton;
	private ProgressBar mProgressBar;

	/**
	 * Mode codes are passed into the task and returned from doInBackground, so onPostExecute can
	 * pick the matching branch.
	 */
	private static final int LOADING = 1;
	private static final int SAVING = 2;

	private final String TAG = getClass().getName();

	/**
	 * navs is the list shown and reordered in place. loadedNavs is a copy of the order as loaded, used
	 * only to detect unsaved changes.
	 */
	private List<Chanel> navs;
	private List<Chanel> loadedNavs = new ArrayList<Chanel>();

	private ChannelOrderAdapter mChannelOrderAdapter;

	public static ChannelOrderFragment instance() {
		return new ChannelOrderFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_setting_channel_order, null);
		mTouchListView = (TouchListView) relativeLayout.findViewById(R.id.tlv_channel_order);
		mButton = (Button) relativeLayout.findViewById(R.id.btn_channel_order_save);
		mProgressBar = (ProgressBar) relativeLayout.findViewById(R.id.pb_loading);
		return relativeLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new LoadAsyncTaskEx().execute(LOADING);
	}


	public class ChannelOrderAdapter extends GenericListAdapter<Chanel> {

		public ChannelOrderAdapter(List<Chanel> listCha) {
			super(listCha);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Each row is inflated fresh and shows only the channel name; its place in the list
			// comes from its position in navs.
			view = View.inflate(mContext, R.layout.setting_channel_order_item, null);
			TextView channelTitle = (TextView) view
					.findViewById(R.id.tv_channel_title);

			channelTitle.setText(mList.get(position).name);

			return view;
		}

		class ViewHolder {

			TextView channelTitle;
			ImageView iv_updown;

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
						.fetcherNavigation("http://wap.news.example/app/rankNavsInit.do?tstag=t",PhoneInfo.getUserInfoParams(getActivity()));
				// A null Navigation leaves navs null, which onPostExecute reports with a failure
				// toast.
				navs = nav == null ? null : nav.nav;
				break;
			case SAVING:
				// With no channels loaded nothing is posted, and the SAVING branch of
				// onPostExecute then does nothing.
				if (null == navs || navs.size() == 0) {
					return params[0];
				}

				// Channels are serialised in list order, so the order after dragging is what gets
				// saved. For example, ids 5 then 2, both with module 1, give "5:1,2:1" once the
				// trailing comma is removed.
				StringBuilder s = new StringBuilder();

				for (Chanel channel : navs) {
					s.append(channel.id + ":" + channel.module + ",");
				}
				s.deleteCharAt(s.length() - 1);
				Map<String, String> postParams = new HashMap<String, String>(); 
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("nav", s.toString()); 
					postParams.put("Nav", jsonObject.toString());
					String response = HttpFetcher.executePost("http://wap.news.example/app/user/updchannel.do?tstag=t", postParams);
					// jsonResult stays null on a null or unparsable response, which onPostExecute
					// treats as a failed save.
					if(response != null){
						jsonResult = new JSONObject(response);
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
				if (null == navs) {
					ToastUtil.showLongTimeMsg("获取数据失败");
					return;
				} else {
					if (null != loadedNavs&& loadedNavs.size() != 0) {
						loadedNavs.clear();
					}
					// This is a separate copy, so dragging items in navs leaves the loaded order
					// in loadedNavs.
					loadedNavs.addAll(navs);
					mChannelOrderAdapter = new ChannelOrderAdapter(navs);
					mTouchListView.setAdapter(mChannelOrderAdapter);
					mTouchListView.setDropListener(new TouchListView.DropListener() {
						@Override
						public void drop(int from, int to) {
							// The item is looked up before removal, then reinserted at the target
							// index. For example, with [A,B,C,D], drop(0,2) removes A to give
							// [B,C,D], then inserts it at index 2 to give [B,C,A,D].
							Chanel item = mChannelOrderAdapter.getItem(from);
							L.i(TAG, item);
							navs.remove(item);
							navs.add(to, item);
							// Redraws the rows so the list shows the new order.
							mChannelOrderAdapter.notifyDataSetChanged();
							L.i(TAG, "from->" + from + "  ,  to->" + to);
						}
					});
					mButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new LoadAsyncTaskEx().execute(SAVING);
						}
					});
				}
				break;
			case SAVING:
				if (null != navs && navs.size() != 0) {
					try {
						// Success requires a parsed response whose flag is true; a missing flag
						// makes getBoolean throw into the catch below.
						if (jsonResult !=null && jsonResult.getBoolean("flag")) {   //更新成功
							ToastUtil.showShortTimeMsg("保存成功");
							// On success the reordered list is handed to HomeNavigationFragment
							// and the hosting activity is closed.
							HomeNavigationFragment.updateNavs(navs);
							getActivity().finish();
						} else {   //更新失败
							String msg = "保存失败，是否重新保存？";
							if(null != jsonResult){
								// The server's msg replaces the default prompt when present and
								// not JSON null.
								if(!jsonResult.isNull("msg")){
									msg = jsonResult.getString("msg")+"是否重新保存？";
								}
							}
							new AlertDialog.Builder(getActivity())
							.setTitle("提示").setMessage(msg)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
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
			default:
				break;
			}
		}
	}

	@Override
	public void refresh() {
		// Reloads the server order, which replaces navs and resets loadedNavs to match it.
		new LoadAsyncTaskEx().execute(LOADING);
	}

	private boolean isChange(){
		// An empty or unloaded loadedNavs never counts as a change. Otherwise List.equals compares
		// the lists element by element in order, so any reorder gives true, and dragging an item
		// back to its original place gives false.
		return (loadedNavs != null && loadedNavs.size() != 0)&&!loadedNavs.equals(navs);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes the back key only when the order has changed, and asks whether to save first;
		// returning false otherwise lets normal back handling run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isChange()) {
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("是否保存频道选择？")
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new LoadAsyncTaskEx().execute(SAVING);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			}).show();
			return true;
		}
		return false;
	}
}
