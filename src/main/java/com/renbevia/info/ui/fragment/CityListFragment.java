/*
 * Shows a list of cities and returns the tapped one to the caller. A background task fills the
 * local city table from the server only when that table is empty, then queries it, optionally with
 * a search key. The result replaces both the city list and the adapter's names. The search popup
 * starts a new query on every edit, and a tap finishes the activity with the chosen city.
 */
package com.renbevia.info.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elvedex.ycwb.net.HttpFetcher;
import com.google.gson.reflect.TypeToken;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.task.TaskExecutor;
import com.renbevia.info.R;
import com.renbevia.info.module.dbcache.CityDbHelper;
import com.renbevia.info.module.dbcache.WeatherCitySelectDBField;
import com.renbevia.info.utils.UrlUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表:存于 city_list,库为空时从服务器取;选中的城市以 "extra_data1" 返回
 */
public class CityListFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String PATH = "weather/citys.do";

	/** 城市查找的弹出窗口 */
	public PopupWindow popup = null;

	private ListView listView = null;
	/**
	 * Kept index-aligned with the adapter's names, so a row position also indexes this list.
	 */
	private final List<WeatherCitySelectDBField> cities = new ArrayList<WeatherCitySelectDBField>();
	private ArrayAdapter<String> adapter = null;

	public static CityListFragment newInstance() {
		return new CityListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setId(R.id.citylist_listview);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return listView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null key is the unfiltered first load.
		TaskExecutor.execute(new CityTask(null));
	}

	/** 标题栏按钮:弹出查找框,按名称或拼音过滤 */
	public void onTitleButtonClick() {
		EditText edit = new EditText(getActivity());
		edit.setId(R.id.citylist_search);
		edit.setHint(R.string.city_search_hint);
		edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit starts its own task. Each finished task replaces the list, so
				// whichever task finishes last decides what is shown.
				TaskExecutor.execute(new CityTask(s.toString()));
			}
		});
		// The last argument makes the popup focusable, so the edit box can receive keyboard input.
		// popup is public so the host can close it.
		popup = new PopupWindow(edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popup.showAsDropDown(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// Relies on cities matching the adapter rows. The chosen city goes back with RESULT_OK
		// under "extra_data1".
		data.putExtra("extra_data1", cities.get(position));
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
	}

	private void showCities(List<WeatherCitySelectDBField> list) {
		// Both lists are rebuilt from the same source in the same order, which keeps them aligned.
		cities.clear();
		cities.addAll(list);
		adapter.clear();
		for (WeatherCitySelectDBField city : list) {
			adapter.add(city.name);
		}
	}

	private class CityTask extends AsyncTask<Void, Void, List<WeatherCitySelectDBField>> {
		private final String key;

		CityTask(String key) {
			this.key = key;
		}

		@Override
		protected List<WeatherCitySelectDBField> doInBackground(Void... params) {
			try {
				CityDbHelper db = CityDbHelper.getInstance(getActivity());
				// Downloads only when the table is empty. After that, the list always comes from
				// the database.
				if (db.cities().countOf() == 0) {
					String json = HttpFetcher.executeGet(UrlUtils.toDataUrl(PATH));
					// A failed download leaves the table empty, so the next task will try to
					// download again.
					if (null != json) {
						List<WeatherCitySelectDBField> list = new Gson().fromJson(json,
								new TypeToken<List<WeatherCitySelectDBField>>() {}.getType());
						db.replaceAll(list);
					}
				}
				return db.query(key);
			} catch (Exception e) {
				// Any failure is logged and returns null, which leaves the list on screen as it
				// was.
				AppLogger.e("city list: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<WeatherCitySelectDBField> result) {
			// Nothing is applied once the fragment's view has been destroyed.
			if (null != result && null != getView()) {
				showCities(result);
			}
		}
	}
}
