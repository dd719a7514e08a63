package com.elvedex.ycwb.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.download.DownloadProvider;

/**
 * 下载管理:列出所有下载任务(文件名和描述),点击下载通知时打开
 */
public class DownloadManagerActivity extends BaseActivity {

	public static void launch(Context context) {
		Intent intent = new Intent(context, DownloadManagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		ListView list = (ListView) findViewById(R.id.lv_downloads);
		list.setEmptyView(findViewById(R.id.tv_downloads_empty));
		Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, null, null, null,
				DownloadProvider.COLUMN_ID + " DESC");
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
				new String[] { DownloadProvider.COLUMN_TITLE, DownloadProvider.COLUMN_DESCRIPTION },
				new int[] { android.R.id.text1, android.R.id.text2 }, 0));
	}
}
