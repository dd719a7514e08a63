/*
 * A fragment version of the download list. onCreateView builds a DownloadListAdapter over a fresh
 * DownloadProvider cursor and onDestroyView closes it, so each view lifetime owns exactly one
 * cursor. The nested adapter serves both this fragment and DownloadManagerActivity. Its cursor
 * requeries when the provider reports changes, and bindView turns each row into a title, a
 * description, a status text and, while running, a progress bar.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.download.DownloadProvider;
import com.elvedex.ycwb.io.download.SimpleDownloadInfo;

/**
 * @Description 下载管理:列出所有下载任务(名称、描述、状态和进度),下载表变化时自动刷新
 * @File DownloadListFragment.java
 */
public class DownloadListFragment extends BaseSecondContentSherlockFragment {

    private static final long serialVersionUID = 4417095725061428731L;
    // 日志标签
    private static final String TAG = "DownloadListFragment";

    private DownloadListAdapter mAdapter;

    public static DownloadListFragment instance() {
        return new DownloadListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_download_list, null);
        ListView listView = (ListView) view.findViewById(R.id.lv_download_list);
        listView.setEmptyView(view.findViewById(R.id.tv_download_list_empty));
        // A new adapter and cursor are created for each view. The one from the earlier view was
        // closed in onDestroyView.
        mAdapter = new DownloadListAdapter(getActivity());
        listView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        // Like the other entries of the more menu, keeps the bottom menu visible.
        setShowMenu();
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // 关闭游标
        mAdapter.changeCursor(null);
        super.onDestroyView();
    }

    /**
     * 下载列表的适配器,DownloadManagerActivity也使用它。It queries every row of DownloadProvider,
     * newest first, and requeries whenever the provider notifies a change, so status and progress
     * follow DownloadService. The owner closes the cursor with changeCursor(null).
     */
    public static class DownloadListAdapter extends CursorAdapter {

        private final LayoutInflater mInflater;

        @SuppressWarnings("deprecation")
        public DownloadListAdapter(Context context) {
            // The query runs in the constructor, so creating the adapter opens the cursor
            // immediately. Rows come back with the newest id first.
            super(context, context.getContentResolver().query(DownloadProvider.CONTENT_URI, null, null,
                    null, DownloadProvider.COLUMN_ID + " DESC"), FLAG_AUTO_REQUERY);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.fragment_download_list_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the current cursor row, which CursorAdapter has already moved to this
            // position.
            SimpleDownloadInfo info = new SimpleDownloadInfo(cursor);
            ((TextView) view.findViewById(R.id.tv_download_title)).setText(info.mTitle);
            ((TextView) view.findViewById(R.id.tv_download_description)).setText(info.mDescription);
            TextView status = (TextView) view.findViewById(R.id.tv_download_status);
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.pb_download_progress);
            // Rows are recycled, so the bar is hidden first and shown again only for a running
            // download. Otherwise a reused row could keep a stale bar.
            progress.setVisibility(View.GONE);
            switch (info.mStatus) {
                case DownloadManager.STATUS_PENDING:
                    status.setText("等待下载");
                    break;
                case DownloadManager.STATUS_RUNNING:
                    progress.setVisibility(View.VISIBLE);
                    // total_size stays -1 until the server sends a length.
                    if (info.mTotalBytes > 0) {
                        // Example: 300 of 1200 bytes gives 300*100/1200 = 25, shown as "正在下载 25%".
                        // The division truncates, so 1199 of 1200 shows 99.
                        int percent = (int) (info.mCurrentBytes * 100 / info.mTotalBytes);
                        progress.setIndeterminate(false);
                        progress.setProgress(percent);
                        status.setText("正在下载 " + percent + "%");
                    } else {
                        progress.setIndeterminate(true);
                        status.setText("正在下载");
                    }
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    status.setText("下载完成");
                    break;
                case DownloadManager.STATUS_FAILED:
                    status.setText("下载失败");
                    break;
                // STATUS_PAUSED and any status value not listed above all show as paused.
                default:
                    status.setText("已暂停");
                    break;
            }
        }
    }
}
