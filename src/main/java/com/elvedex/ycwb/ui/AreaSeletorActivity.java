/*
 * Walks the area hierarchy one level at a time. Each tap appends the tapped area to mSelected, and
 * LoadAreaTask fetches that area's children by id and replaces the list contents. The task also
 * decides when the walk ends: a failed fetch drops the last tap, and an empty child list returns
 * the result. mSelected is the only state that reaches the caller, as one extra per level.
 */
package com.elvedex.ycwb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.Area;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择:从省开始逐级选择,最多四级(firstArea..forthArea)。
 * 选到没有下级的地区、选满四级或按"确定"时,以RESULT_OK返回已选的各级Area.AreaInfo;按返回键取消。
 */
public class AreaSeletorActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private static final String TAG = "AreaSeletorActivity";

	/** 下级地区列表,参数pid为上级地区id,顶级为0 */
	private static final String AREA_URL = "http://wap.news.example/app/areaInit.do?tstag=t";

	/** 结果中各级地区的key,与PersonInfoSettingFragment读取的一致 */
	private static final String[] EXTRA_AREAS = { "firstArea", "secondArea", "thirdArea", "forthArea" };

	private TextView tv_area_selected;
	private ListView lv_area;
	private ProgressBar pb_loading;

	/**
	 * The rows currently shown. They are cleared and refilled in place on every successful load,
	 * and the list object is never replaced.
	 */
	private List<Area.AreaInfo> mAreas = new ArrayList<Area.AreaInfo>();
	/**
	 * Taps in order, at most EXTRA_AREAS.length of them. Entry i is returned under EXTRA_AREAS[i].
	 */
	private ArrayList<Area.AreaInfo> mSelected = new ArrayList<Area.AreaInfo>();
	private GenericListAdapter<Area.AreaInfo> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_seletor);
		tv_area_selected = (TextView) findViewById(R.id.tv_area_selected);
		lv_area = (ListView) findViewById(R.id.lv_area);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		findViewById(R.id.btn_area_ok).setOnClickListener(this);

		mAdapter = new GenericListAdapter<Area.AreaInfo>(mAreas) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
				}
				((TextView) convertView).setText(mList.get(position).name);
				return convertView;
			}
		};
		lv_area.setAdapter(mAdapter);
		lv_area.setOnItemClickListener(this);

		// Starts with the top level. mSelected is still empty, so a failure here removes nothing.
		new LoadAreaTask().execute("0");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Area.AreaInfo area = mAreas.get(position);
		L.i(TAG, "selected " + area);
		mSelected.add(area);
		showSelected();
		// The fourth tap ends the walk at once, without asking for a fifth level. After three
		// taps, the next one makes size 4 and finishes.
		if (mSelected.size() == EXTRA_AREAS.length) {
			finishWithResult();
		} else {
			// The tap is kept before its children are known, and onPostExecute removes it again if
			// the fetch fails.
			new LoadAreaTask().execute(area.id);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_area_ok) {
			finishWithResult();
		}
	}

	/** 显示已选的各级地区名称 */
	private void showSelected() {
		// Names are joined with no separator, so "A" and "B" show as "AB".
		StringBuilder sb = new StringBuilder();
		for (Area.AreaInfo a : mSelected) {
			sb.append(a.name);
		}
		tv_area_selected.setText(sb.toString());
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// Only the levels actually chosen are put. Pressing the button before any tap returns
		// RESULT_OK with no area extras.
		for (int i = 0; i < mSelected.size(); i++) {
			data.putExtra(EXTRA_AREAS[i], mSelected.get(i));
		}
		setResult(RESULT_OK, data);
		finish();
	}

	private class LoadAreaTask extends AsyncTaskEx<String, Void, Area> {

		@Override
		protected void onPreExecute() {
			pb_loading.setVisibility(View.VISIBLE);
			// No taps while the next level loads.
			lv_area.setEnabled(false);
		}

		@Override
		protected Area doInBackground(String... params) {
			return HttpFetcher.fetcher(AREA_URL + "&pid=" + params[0], Area.class);
		}

		@Override
		protected void onPostExecute(Area result) {
			pb_loading.setVisibility(View.INVISIBLE);
			lv_area.setEnabled(true);
			// A null result covers both a network failure and unparsable JSON, since fetcher maps
			// both to null.
			if (result == null || !result.flag) {
				ToastUtil.showShortTimeMsg(result == null ? "联网超时" : result.msg);
				// The tapped level could not be opened, so it is not kept.
				if (!mSelected.isEmpty()) {
					mSelected.remove(mSelected.size() - 1);
					showSelected();
				}
				return;
			}
			// An empty list at the top level, with nothing selected yet, does not finish the walk.
			// The list is simply shown empty.
			if ((result.area == null || result.area.isEmpty()) && !mSelected.isEmpty()) {
				// 没有下级地区,选择结束
				finishWithResult();
				return;
			}
			mAreas.clear();
			if (result.area != null) {
				mAreas.addAll(result.area);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
