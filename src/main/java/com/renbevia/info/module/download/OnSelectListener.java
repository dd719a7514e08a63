/*
 * Passes the download id as a long together with the new checked flag, so the receiver can track
 * the selection for each download.
 */
package com.renbevia.info.module.download;

/**
 * 下载条目左侧勾选区被点击后,告知条目的下载任务 id 与是否选中
 */
public interface OnSelectListener {
	void onItemChecked(long downloadId, boolean checked);
}
