/*
 * Fetches the gallery JSON from the activity's cacheKey address on a worker thread and parses it
 * into ImageDetailList. On the UI thread it hides the loading view and fills the pager adapter.
 * showDescription is also used by the page change listener to set the caption for a page.
 */
package com.renbevia.info.ui;

import android.os.AsyncTask;
import android.view.View;

import com.elvedex.ycwb.net.HttpFetcher;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.ToastUtils;
import com.renbevia.info.bean.ImageDetailList;

/**
 * 取图集详情(各张图片与描述)
 */
class ImageDescriptionLoader extends AsyncTask<Void, Void, ImageDetailList> {

	private final ImageBrowseActivity activity;

	ImageDescriptionLoader(ImageBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ImageDetailList doInBackground(Void... params) {
		String json = HttpFetcher.executeGet(activity.cacheKey);
		try {
			// A null response and malformed JSON both end as null, which onPostExecute shows as a
			// load failure.
			return null == json ? null : ShareTextUtils.fromJson(json, ImageDetailList.class);
		} catch (RuntimeException e) {
			AppLogger.e("image detail: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(ImageDetailList result) {
		activity.loadingView.setVisibility(View.GONE);
		if (null == result || null == result.list) {
			ToastUtils.show("图集加载失败");
			return;
		}
		activity.imageTitle = result.title;
		activity.imageAdapter.setItems(result.list);
		// The caption for page 0 is set here directly, because the first page shown at start does
		// not trigger onPageSelected.
		showDescription(activity, 0);
	}

	/** 显示第 position 张的描述(收起) */
	static void showDescription(ImageBrowseActivity activity, int position) {
		ImageDetailList.ImageDetail detail = activity.imageAdapter.getItems().get(position);
		// For example, position 2 of 5 with desc "Bridge" shows "3/5 Bridge"; a null desc gives
		// "3/5 ".
		activity.contentText.setText((position + 1) + "/" + activity.imageAdapter.getCount() + " "
				+ (null == detail.desc ? "" : detail.desc));
		activity.setDescriptionExpanded(false);
	}
}
