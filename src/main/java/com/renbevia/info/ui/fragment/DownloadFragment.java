/*
 * Lists every download through the shared download adapter. Each row is a DownloadItem that
 * reports check changes back to this fragment. Rows come from the adapter's cursor; every bind
 * gives the row its download id so checks name the right task. The cursor is released when the
 * view is destroyed.
 */
package com.renbevia.info.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvedex.ycwb.io.download.DownloadProvider;
import com.elvedex.ycwb.ui.fragment.DownloadListFragment;
import com.renbevia.app.util.AppLogger;
import com.renbevia.info.R;
import com.renbevia.info.module.download.DownloadItem;
import com.renbevia.info.module.download.OnSelectListener;

/**
 * 下载管理的列表:程序的全部下载任务(与主版本的下载列表同一适配器),每行为 DownloadItem,左侧可勾选
 */
public class DownloadFragment extends Fragment implements OnSelectListener {

	private DownloadListFragment.DownloadListAdapter adapter = null;

	public static DownloadFragment newInstance() {
		return new DownloadFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_download_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_download_list);
		listView.setEmptyView(view.findViewById(R.id.tv_download_list_empty));
		// Subclassed only to swap in this app's row layout and to attach each row's id and select
		// listener.
		adapter = new DownloadListFragment.DownloadListAdapter(getActivity()) {
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.item_download, parent, false);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				super.bindView(view, context, cursor);
				// This cast requires the root view of item_download to be a DownloadItem.
				DownloadItem item = (DownloadItem) view;
				// Set on every bind because rows are recycled and now show a different cursor
				// position.
				item.setDownloadId(cursor.getLong(cursor.getColumnIndex(DownloadProvider.COLUMN_ID)));
				item.setSelectListener(DownloadFragment.this);
			}
		};
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * Selection is only logged; no checked state is kept here.
	 */
	@Override
	public void onItemChecked(long downloadId, boolean checked) {
		AppLogger.debug("download " + downloadId + (checked ? " checked" : " unchecked"));
	}

	/**
	 * changeCursor(null) closes the adapter's current cursor before the list view goes away.
	 */
	@Override
	public void onDestroyView() {
		// 关闭游标
		adapter.changeCursor(null);
		super.onDestroyView();
	}
}
