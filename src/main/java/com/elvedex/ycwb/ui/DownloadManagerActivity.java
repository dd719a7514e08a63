/*
 * A standalone screen showing the same cursor-backed download list as DownloadListFragment.
 * Creating the adapter opens its cursor, and onDestroy releases it.
 */
package com.elvedex.ycwb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ui.fragment.DownloadListFragment;

/**
 * 下载管理:列出所有下载任务(名称、描述、状态和进度),点击下载通知时打开。
 * 列表与DownloadListFragment共用同一个适配器
 */
public class DownloadManagerActivity extends BaseActivity {

	private DownloadListFragment.DownloadListAdapter mAdapter;

	public static void launch(Context context) {
		Intent intent = new Intent(context, DownloadManagerActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-Activity context such as a
		// receiver or a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		ListView list = (ListView) findViewById(R.id.lv_downloads);
		// The empty view shows while the cursor has no rows.
		list.setEmptyView(findViewById(R.id.tv_downloads_empty));
		mAdapter = new DownloadListFragment.DownloadListAdapter(this);
		list.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		// 关闭游标
		mAdapter.changeCursor(null);
		super.onDestroy();
	}
}
