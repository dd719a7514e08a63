/*
 * Creates one page per gallery picture: a new ImageView whose image is loaded by ImageDownloader
 * from the formatted address.
 */
package com.renbevia.info.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbevia.app.adapter.ImagePagerAdapter;
import com.renbevia.info.bean.ImageDetailList;
import com.renbevia.info.utils.ImageDownloader;
import com.renbevia.info.utils.UrlUtils;

/**
 * 图集的一页:一张图片
 */
class ImagePagerFactory implements ImagePagerAdapter.ItemFactory<ImageDetailList.ImageDetail> {

	private final ImageBrowseActivity activity;

	ImagePagerFactory(ImageBrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(LayoutInflater inflater, ImageDetailList.ImageDetail item, int position, ViewGroup parent) {
		ImageView image = new ImageView(activity);
		// The raw pic value is stored as the view's tag, so the page's image address can be read
		// back from the view.
		image.setTag(item.pic);
		// A new view is built on every call; no view is reused.
		ImageDownloader.display(UrlUtils.formatUrl(item.pic), image);
		return image;
	}
}
