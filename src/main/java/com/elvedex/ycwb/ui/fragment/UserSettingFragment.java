/*
 * Lists the setting titles from a string array and turns a tap on a row into an action: rows 0 to
 * 4 open SubContentActivity with a title and a content type, and row 5 clears caches. Cache
 * clearing runs on a background task behind a progress dialog, first wiping the local image and
 * file caches and then asking the server to reset navigation. A toast then reports whether both
 * steps succeeded or only the local one.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.ui.SubContentActivity;
import com.elvedex.ycwb.utils.FileCache;
import com.elvedex.ycwb.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONTokener;

public class UserSettingFragment extends SherlockFragment implements OnItemClickListener{
	private ListView mListView;
	public static UserSettingFragment instance() {
		return new UserSettingFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fragment_setting, null);	
		mListView = (ListView)layout.findViewById(R.id.lv_setting);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Row positions follow the order of R.array.settings, which the switch in onItemClick
		// relies on.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.setting_list_item, R.id.tv_item_title, getResources().getStringArray(R.array.settings));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Content types are not in row order: row 3 opens SUB_CONTENT_SKIN and row 4
		// SUB_CONTENT_CHANNEL_PUSH. Keep them paired with their rows if the array changes.
		switch (position) {
		case 0:
			SubContentActivity.launch(getActivity(), getString(R.string.setting_user_person), SubContentActivity.SUB_CONTENT_PERSONINFO);
			break;
		case 1:
			SubContentActivity.launch(getActivity(), getString(R.string.setting_user_channel_choice), SubContentActivity.SUB_CONTENT_CHANNEL_SELECTOR);
			break;
		case 2:
			SubContentActivity.launch(getActivity(), getString(R.string.setting_user_channel_order), SubContentActivity.SUB_CONTENT_CHANNEL_ORDER);
			break;
		case 3:
			SubContentActivity.launch(getActivity(), getString(R.string.setting_user_skin_manager), SubContentActivity.SUB_CONTENT_SKIN);
			break;
		case 4:
			SubContentActivity.launch(getActivity(), getString(R.string.setting_user_channel_push), SubContentActivity.SUB_CONTENT_CHANNEL_PUSH);
			break;
		case 5:
			new ClearCacheTask().execute();
			break;
		// Rows past position 5 do nothing.
		default:
			break;
		}
	}
	
	/**
	 * Must be created while the fragment is attached, because the constructor builds its dialog
	 * from getActivity().
	 */
	class ClearCacheTask extends AsyncTaskEx<Void, Void, Boolean>{
		ProgressDialog mProgressDialog;
		public ClearCacheTask() {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setTitle(R.string.tip);
			mProgressDialog.setMessage("正在清理缓存,请稍候...");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Local caches are cleared first and unconditionally, so even a false result means
			// they were wiped.
			clearCache();
			
			String result = HttpFetcher.executeGet("http://wap.news.example/portal/clear.do");
			// Success needs only a non-null response whose first JSON value parses; its content is
			// not checked.
			if (result == null)
				return false;
			JSONTokener tokener = new JSONTokener(result);
			try {
				tokener.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// doInBackground always returns a literal true or false, so unboxing here never meets
			// null.
			if(result) {
				ToastUtil.showShortTimeMsg("清除缓存完成,并恢复默认导航.");
			} else {
				ToastUtil.showShortTimeMsg("清除缓存成功,清除自定义导航失败.");
			}
			
		}
		
		private void clearCache() {
			MaxTApplication.getInstance().getImageWorker().getImageCache().clearCaches();
			FileCache.clearCache();
		}
	}
}
