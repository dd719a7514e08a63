/*
 * Shows the startup logo image. getThemeDrawable looks up a theme URL in the app's settings
 * preferences. If a URL is stored, it decodes the image cached on disk for that URL in the "http"
 * cache directory. If no URL is stored, it uses the bundled index_logo drawable. onCreateView
 * calls getThemeDrawable once and puts the result into the inflated image view.
 */
package com.elvedex.ycwb.ui.fragment;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.DiskLruCache;

import java.io.File;

/** 
 * 启动页LOGO片段
 */
public class LogoFragment extends SherlockFragment {
	private final static String TAG = "LogoFragment";
	private ImageView mImageView = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and cast directly, so the root element of
		// fragment_logo must itself be an ImageView.
		mImageView = (ImageView) inflater.inflate(R.layout.fragment_logo, null);
		mImageView.setImageDrawable(getThemeDrawable());
		return mImageView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * 获取启动页LOGO
	 * @return
	 * 返回LOGO图片的Drawable对象
	 */
	public Drawable getThemeDrawable() {
		Drawable mDrawable = null;
		SharedPreferences mSharedPreferences = MaxTApplication.getInstance()
				.getSettingSharedPreferences();
		String themeUrl = mSharedPreferences.getString("theme_url",
				"");
		L.i(TAG, "themeUrl->" + themeUrl);
		// An empty string is the default, so it means no theme has been saved.
		if (!TextUtils.isEmpty(themeUrl)) {
			File cacheDir = DiskLruCache.getDiskCacheDir(getActivity(), "http");
			Bitmap mBitmap = BitmapFactory.decodeFile(DiskLruCache
					.createFilePath(cacheDir, themeUrl));
			L.d(TAG, "bmp ->" + mBitmap);
			// When decoding fails, for example because the cached file is missing or unreadable,
			// the method returns null and this launch shows no image. Removing the keys means the
			// next launch takes the bundled-logo branch.
			if (mBitmap != null){
				mDrawable = new BitmapDrawable(getResources(),
						mBitmap);
			}
			else{
				// 缓存的图片不可用时清除主题设置
				mSharedPreferences.edit().remove("theme_url")
						.remove("theme_version").commit();
			}
		} else {
			mDrawable = MaxTApplication.getInstance().getResources()
					.getDrawable(R.drawable.index_logo);
		}
		return mDrawable;
	}
}
