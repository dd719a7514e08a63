package com.elvedex.ycwb.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.ui.widget.imagezoom.ImageViewTouch;
import com.elvedex.ycwb.utils.Encoder;
import com.elvedex.ycwb.utils.MaxTFileDirectory;
import com.elvedex.ycwb.utils.StreamUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * Shows the images from the arguments in a pager, one zoomable view per page. The menu can reload,
 * set as wallpaper, or save the current image.
 */
public class ImagesBrowserFragment extends SherlockFragment {

	public static final String EXTRA_IMAGES = "imagesUrl";

	public static final String EXTRA_IMAGE_INDEX = "imageIndex";

	private static final String TAG = "ImagesBrowserFragment";

	/**
	 * Images view pager
	 */
	private ViewPager vp_images;

	/**
	 * Views's record.
	 */
	private SparseArray<View> mViews = new SparseArray<View>();

	/**
	 * ImageWorker. Use {@link ImageWorker.OnBitmapWorkerListener} for callback.
	 */
	private ImageWorker mImageWorker = MaxTApplication.getInstance()
			.getImageWorker();

	/**
	 * The array list of images that will show.
	 */
	private List<PrettyImage.Image> mImages;

	/**
	 * The listener of the images index changed.
	 */
	private OnImageSelectedListener mOnImageSelectedListener;

	/**
	 * The listener of the images index changed.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);
			if (mOnImageSelectedListener != null)
				mOnImageSelectedListener.onImageSelected(position);
		}
	};

	/**
	 * The adapter for {@link ViewPager}
	 */
	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mImages == null ? 0 : mImages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View view = null;
			// Views are kept per position and reused, and destroyItem never drops them.
			// getCurrentImageViewTouch depends on the current position being present here.
			if (mViews.get(position) == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.images_detail_item, null);
				mViews.put(position, view);
			} else {
				view = mViews.get(position);
			}
			// The image is requested again every time the page is instantiated, even for a reused
			// view.
			loadImage(mImages.get(position).pic, view);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached from the pager but stays in mViews for reuse.
			container.removeView((View) object);
		}
	};

	/**
	 * Load image.
	 * 
	 * @param url
	 * @param view
	 * @category private
	 */
	private void loadImage(String url, final View view) {
		final ImageViewTouch ivt = (ImageViewTouch) view
				.findViewById(R.id.ivt_images);
		final ProgressBar pb_loading = (ProgressBar) view
				.findViewById(R.id.pb_loading);

		mImageWorker.loadImage(url, ivt, null, new ImageWorker.OnBitmapWorkerListener() {
			@Override
			public void onLoadBitmapStarted() {
				pb_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView) {
				// The spinner is hidden on both success and failure.
				pb_loading.setVisibility(View.INVISIBLE); // 等待后隐藏waiting.
				if (bitmap != null) {
					ivt.setImageBitmapReset(bitmap, true);
				} else {
					ToastUtil.showLongTimeMsg("对不起,获取原图失败.请刷新重试.");
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing arguments give a null list, and the pager then has zero pages.
		mImages = getArguments() == null ? null : (List<PrettyImage.Image>) getArguments()
				.getSerializable(EXTRA_IMAGES);
		setHasOptionsMenu(true);
	}

	public static ImagesBrowserFragment instance(List<PrettyImage.Image> images, int position) {
		ImagesBrowserFragment f = new ImagesBrowserFragment();
		Bundle bundle = new Bundle();
		// The list is cast to Serializable, so a list type that does not implement it throws
		// ClassCastException here.
		bundle.putSerializable(EXTRA_IMAGES, (Serializable) images);
		bundle.putInt(EXTRA_IMAGE_INDEX, position);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		vp_images = new ImageViewPager(getActivity());
		vp_images.setAdapter(adapter);
		int index = 0;
		if (getArguments() != null) {
			index = getArguments().getInt(EXTRA_IMAGE_INDEX, 0);
		}
		// The start index comes from the arguments, defaulting to 0. It is set after the adapter
		// so the page exists.
		vp_images.setCurrentItem(index);
		vp_images.setOnPageChangeListener(mOnPageChangeListener);
		return vp_images;
	}

	/**
	 * 重写ViewPager，处理ImageView的触摸事件冲突问题
	 * 
	 */
	class ImageViewPager extends ViewPager {

		public ImageViewPager(Context context) {
			super(context);
		}

		/**
		 * Passes touch events to the current {@link ImageViewTouch} while it
		 * is zoomed in, so it can be dragged.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			ImageViewTouch ivt = ImagesBrowserFragment.this
					.getCurrentImageViewTouch();
			boolean flag;
			// While the image is zoomed past scale 1, every event goes to it and is reported as
			// handled, so the pager cannot swipe. At scale 1 or below, or with no page, normal
			// paging applies.
			if (ivt != null && ivt.getScale() > 1) {
				ivt.dispatchTouchEvent(ev);
				flag = true;
			} else {
				flag = super.dispatchTouchEvent(ev);
			}
			return flag;
		}
	}

	/**
	 * Get current view's imageViewTouch instance.
	 * 
	 * @return
	 */
	public ImageViewTouch getCurrentImageViewTouch() {
		// Null when mViews holds no view for the current item, as with no images.
		View view = mViews.get(vp_images.getCurrentItem());
		return view == null ? null : (ImageViewTouch) view.findViewById(R.id.ivt_images);
	}

	/**
	 * Get the image index for now.
	 * 
	 * @return
	 */
	public int getCurrentImageIndex() {
		return vp_images.getCurrentItem();
	}

	/**
	 * Set the current image view index.
	 * 
	 * @param position
	 */
	public void setCurrentImage(int position) {
		vp_images.setCurrentItem(position);
	}

	/**
	 * 
	 * @param images
	 */
	public void setImages(List<PrettyImage.Image> images) {
		this.mImages = images;
		// Views cached in mViews stay keyed by position after the list changes.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Set the selected images change listener.
	 * 
	 * @param l
	 */
	public void setOnImageSelectedListener(OnImageSelectedListener l) {
		this.mOnImageSelectedListener = l;
	}

	/**
	 * The listener of the images index changed.
	 * 
	 */
	public interface OnImageSelectedListener {
		public void onImageSelected(int position);
	}

	// 创建菜单
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_images_detail, menu);
	}

	/**
	 * Handle the {@link MenuItem} selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onItemSelected(item);
		// The action runs first, then the superclass result is returned unchanged.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handle the {@link MenuItem} clicked event.
	 * 
	 * @param item
	 */
	private void onItemSelected(MenuItem item) {
		// 没有图片时也没有当前图片可操作
		if (mImages == null || mImages.isEmpty())
			return;
		// get bitmap from memory cache.
		final String picUrl = mImages.get(vp_images.getCurrentItem()).pic;
		final Bitmap bmp = mImageWorker
				.getImageCache().getBitmapFromMemCache(picUrl);
		// Refresh works without a cached bitmap. Wallpaper and save need the bitmap from the
		// memory cache.
		if (item.getItemId() != R.id.menu_reflesh && bmp == null) {
			ToastUtil.showLongTimeMsg("对不起,原图不可用.不可进行相应的操作.");
			return;
		}

		final PrettyImage.Image image = mImages.get(vp_images.getCurrentItem());
		// The file name is the md5 of the image URL plus ".jpg". The same URL always maps to the
		// same file, so an earlier save is found by name.
		final File fileout = new File(MaxTFileDirectory.getImagesDirectory(),
				Encoder.md5(image.pic) + ".jpg");
		switch (item.getItemId()) {
		case R.id.menu_reflesh:
			// The saved file and the cache entry are both dropped first, so the reload fetches the
			// image again.
			if(fileout.exists())
				fileout.delete();
			mImageWorker.getImageCache().deleteCache(image.pic);
			loadImage(image.pic, mViews.get(vp_images.getCurrentItem()));
			break;
		case R.id.menu_set_wallpaper:
			new AsyncTaskEx<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					OutputStream out = null;
					try {
						// A file saved earlier is reused. Otherwise the cached bitmap is written
						// first, then decoded back for the wallpaper.
						if (!fileout.exists()) {
							out = new FileOutputStream(fileout);
							// JPEG quality is set to 100, the highest.
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
							StreamUtil.close(out);
						}
						getActivity().setWallpaper(BitmapFactory
								.decodeFile(fileout.getAbsolutePath()));
					} catch (IOException e) {
						e.printStackTrace();
						// Only IOException yields false. The toast then reports failure.
						return false;
					}
					return true;
				}

				protected void onPostExecute(Boolean result) {
					if (result)
						ToastUtil.showLongTimeMsg("成功设为壁纸.");
					else
						ToastUtil.showLongTimeMsg("对不起,设为壁纸失败.");
				};
			}.execute();
			break;
		case R.id.menu_save:
			new AsyncTaskEx<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					OutputStream out = null;
					// The result means "already existed", not success; null means the save failed.
					boolean exist = fileout.exists();
					if (!exist) {
						try {
							out = new FileOutputStream(fileout);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
							StreamUtil.close(out);
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
					}
					return exist;
				}

				@Override
				protected void onPostExecute(Boolean exist) {
					if (exist == null)
						ToastUtil.showShortTimeMsg("对不起,保存原图失败.");
					else if (exist)
						ToastUtil.showShortTimeMsg("该原图片已存在 " + fileout);
					else
						ToastUtil.showShortTimeMsg("该原图片成功保存在: "
								+ fileout.getAbsolutePath());
				}
				
			}.execute();
			break;
		}
	}
}
