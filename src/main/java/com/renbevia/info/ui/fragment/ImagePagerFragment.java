/*
 * Pages through a list of image addresses, loading each page's picture in the background as the
 * page is created. The addresses and the start page come from the arguments. An optional page
 * listener must be set before the view is built. downloadCurrentImage saves whichever page is
 * showing.
 */
package com.renbevia.info.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbevia.app.AppConfig;
import com.renbevia.app.util.ToastUtils;
import com.renbevia.app.util.task.TaskExecutor;
import com.renbevia.info.R;
import com.renbevia.info.utils.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一组图片左右翻看:参数 "extra_data" 为图片地址列表,"extra_flag" 为开始的位置
 */
public class ImagePagerFragment extends Fragment {

	private ViewPager viewPager = null;
	/**
	 * Starts empty, so the pager shows no pages when no list is given.
	 */
	private List<String> urls = new ArrayList<String>();
	private ViewPager.OnPageChangeListener pageChangeListener = null;

	/**
	 * Only read in onCreateView, so setting it afterwards has no effect on a pager that already
	 * exists.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewPager = new ViewPager(getActivity());
		viewPager.setId(R.id.imagepager_viewpager);
		Bundle args = getArguments();
		if (null != args && null != args.getSerializable("extra_data")) {
			urls = (List<String>) args.getSerializable("extra_data");
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(getActivity());
				// The tag records which address this view was created for.
				image.setTag(urls.get(position));
				ImageDownloader.display(urls.get(position), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		if (null != pageChangeListener) {
			viewPager.setOnPageChangeListener(pageChangeListener);
		}
		if (null != args) {
			// A missing "extra_flag" reads as 0, the first page.
			viewPager.setCurrentItem(args.getInt("extra_flag"));
		}
		return viewPager;
	}

	/** 把当前图片下载到图片目录 */
	public void downloadCurrentImage() {
		// urls is filled only in onCreateView, so before the view exists this returns early and
		// viewPager is never touched.
		if (urls.isEmpty()) {
			return;
		}
		final String url = urls.get(viewPager.getCurrentItem());
		// The file name is the address's hash code in hex, e.g. a hash of -1 gives ffffffff.jpg.
		// Saving the same address again writes the same file.
		final String path = new File(AppConfig.getImageDir(), Integer.toHexString(url.hashCode()) + ".jpg").getPath();
		TaskExecutor.execute(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return ImageDownloader.save(url, path);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// Runs on the UI thread and reports either the full saved path or a failure.
				ToastUtils.show(ok ? "图片已保存到 " + path : "图片下载失败");
			}
		});
	}
}
