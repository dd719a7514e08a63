/*
 * Shows one picture-news gallery: the ImagePros passed in the intent supplies the title and URL,
 * and LoadImagesTask fetches the PrettyImage for that URL in the background behind a cancelable
 * progress dialog. On success the task binds the image list to the GalleryEx through
 * ImageGalleryAdapter and wires the click, selection and expand listeners, which share mImages and
 * isExpandDetails with the activity. On failure, AlertDialogFragment offers a retry that starts a
 * new task from the Pros kept in its arguments. Tapping an image opens ImagesBrowserActivity at
 * that index, and Back from a screen not started for a result goes to the home page.
 */
package com.elvedex.ycwb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.ui.fragment.BaseSherlockFragment;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemMediaFragment;
import com.elvedex.ycwb.ui.widget.GalleryEx;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.List;

public class ImagesDetailsActivity extends BaseActivity {
	/**
	 * Key under which the ImagePros travels, both in the launch intent and in
	 * AlertDialogFragment's arguments.
	 */
	public static final String EXTRA_IMAGES_PROS = "images_pros";

	/** 显示文章详情 */
	private LinearLayout layout_images_details_content;
	/** 标题 */
	private TextView tv_images_title;
	/** 新闻索引 */
	private TextView tv_images_details_paper_index;
	/** 展开关闭图集详细描述按钮 */
	private ImageView iv_images_details_expand_details;
	/** 画集详细描述 */
	private TextView tv_image_details_details;

	/** 大图gallery */
	private GalleryEx mGalleryImages;
	/** 图片列表 */
	private List<PrettyImage.Image> mImages;
	/** 图集元素 标题 和新闻id */
	private ImagePros mImagePros;

	/** 展开细节的布尔值 */
	private boolean isExpandDetails = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images_details);
		// The extra must be present, including for launch(Activity, Bundle), because
		// LoadImagesTask receives it as its Pros and reads its title in onPreExecute.
		mImagePros = (ImagePros) getIntent().getSerializableExtra(
				EXTRA_IMAGES_PROS);

		// Views are looked up before the task starts so they are set by the time onPostExecute
		// fills them; execute() runs onPreExecute at once, which shows the progress dialog.
		instanceView();
		new LoadImagesTask(mImagePros).execute();
	}

	private void instanceView() {
		mGalleryImages = (GalleryEx) findViewById(R.id.gallery_images_details);
		layout_images_details_content = (LinearLayout) findViewById(R.id.layout_images_details_content);
		tv_images_title = (TextView) findViewById(R.id.tv_images_details_title);
		tv_images_details_paper_index = (TextView) findViewById(R.id.tv_images_details_paper_index);
		iv_images_details_expand_details = (ImageView) findViewById(R.id.iv_image_details_expand_details);
		tv_image_details_details = (TextView) findViewById(R.id.tv_image_details);
		// Lets links inside the per-image description text be tapped.
		tv_image_details_details
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static void launch(Activity parent, ImagePros pros) {
		Intent intent = new Intent(parent, ImagesDetailsActivity.class);
		intent.putExtra(EXTRA_IMAGES_PROS, pros);
		parent.startActivityForResult(intent, 0);
	}

	public static void launch(Activity parent, Bundle bundle) {
		Intent intent = new Intent(parent, ImagesDetailsActivity.class);
		intent.putExtras(bundle);
		parent.startActivityForResult(intent, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getCallingActivity() is null unless this screen was started for a result. Both launch
		// methods start it for one, so only a start from a notification takes the first branch.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& (getCallingActivity() == null
				|| (getCallingActivity() != null && getCallingActivity()
						.getClassName().equals(
								NotificationActivity.class.getName())))) {
			// When ContentChanelItemMediaFragment's static isRunning flag is false, the home page
			// is started with FLAG_BACK and position 0 before this screen finishes; otherwise this
			// screen just finishes.
			if (!ContentChanelItemMediaFragment.isRunning) {
				HomePageActivity.launch(this, null, BaseSherlockFragment.FLAG_BACK, 0);
			}
			finish();
			// Returning true consumes the key, so the default Back handling does not also run.
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	/**
	 * 获取图片新闻的详情。
	 */
	class LoadImagesTask extends AsyncTaskEx<Void, Void, PrettyImage> {

		/**
		 * Kept so onPostExecute can dismiss the dialog opened in onPreExecute.
		 */
		private ProgressDialog mProgressDialog;
		private Pros pros;

		LoadImagesTask(Pros p) {
			this.pros = p;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and cancelable; cancelling it stops the task with interruption allowed
			// and finishes the activity.
			mProgressDialog = ProgressDialog.show(ImagesDetailsActivity.this,
					getResources().getString(R.string.tip), getResources()
							.getString(R.string.loading_images_details,
									pros.title), true, true,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							LoadImagesTask.this.cancel(true);
							ImagesDetailsActivity.this.finish();
						}
					});
			super.onPreExecute();
		}

		@Override
		protected PrettyImage doInBackground(Void... params) {
			// Runs off the main thread; onPostExecute treats a null result, or one whose flag is
			// false, as failure.
			return JsonFetcher.fetcherPrettyImage(pros.url);
		}

		@Override
		protected void onPostExecute(PrettyImage result) {
			super.onPostExecute(result);
			// The dialog is dismissed on both paths before the result is inspected.
			mProgressDialog.dismiss();
			if (result != null && result.flag) { // 如果获取数据成功
				tv_images_title.setText(result.title);
				mImages = result.pics;
				// The listener fields below are initialised when the task is constructed, so they
				// are ready here; each task binds its own instances.
				mGalleryImages.setAdapter(new ImageGalleryAdapter(mImages));
				mGalleryImages.setOnItemClickListener(mOnImageItemClickListener);
				mGalleryImages
						.setOnItemSelectedListener(mOnImageSelectedListener);
				layout_images_details_content
						.setOnClickListener(mImagesDetailsContentListener);
			} else {
				ToastUtil.showLongTimeMsg(R.string.load_images_details_list_failure);
				// The fragment keeps pros in its arguments, so its retry can rebuild the task even
				// after the fragment is recreated.
				new AlertDialogFragment(pros).show(getSupportFragmentManager(),
						"try again.");
			}
		}

		private AdapterView.OnItemClickListener mOnImageItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImagesBrowserActivity.launch(ImagesDetailsActivity.this,
						mImages, position);
			}
		};

		private AdapterView.OnItemSelectedListener mOnImageSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The index is shown 1-based: selecting position 0 of a 5-image list shows 1/5.
				tv_images_details_paper_index.setText(new StringBuilder()
						.append(position + 1).append("/")
						.append(mImages.size()).toString());

				PrettyImage.Image image = mImages.get(position);
				// Description of the selected image; it replaces the previous text on every
				// selection.
				tv_image_details_details.setText(image.data);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		private View.OnClickListener mImagesDetailsContentListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapsed state: the text is cut with an ellipsis at the end and capped at the
				// images_details_max_height dimension.
				if (isExpandDetails) {
					tv_image_details_details.setEllipsize(TextUtils.TruncateAt.END);
					tv_image_details_details
							.setMaxHeight(getResources()
									.getDimensionPixelSize(
											R.dimen.images_details_max_height));
					iv_images_details_expand_details
							.setImageResource(R.drawable.images_details_ic_expand);
					isExpandDetails = !isExpandDetails;
				} else {
					// Expanded state: no ellipsis and a cap of one third of the screen height,
					// e.g. a height of 1920 pixels gives 640.
					tv_image_details_details.setEllipsize(null);
					tv_image_details_details.setMaxHeight(getResources()
							.getDisplayMetrics().heightPixels / 3);
					iv_images_details_expand_details
							.setImageResource(R.drawable.images_details_ic_collapse);
					isExpandDetails = !isExpandDetails;
				}
			}
		};
	}

	/**
	 * 获取图片新闻的详情失败，提供对话框的选择。
	 */
	@SuppressLint("ValidFragment")
	public static class AlertDialogFragment extends DialogFragment {
		/**
		 * 转屏或恢复时由FragmentManager重建,pros仍在arguments里。
		 */
		public AlertDialogFragment() {
		}

		/**
		 * The constructor takes arguments, which ValidFragment lint would reject. The annotation
		 * silences that check.
		 */
		AlertDialogFragment(Pros pros) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(EXTRA_IMAGES_PROS, pros);
			setArguments(bundle);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.error);
			builder.setMessage(R.string.load_images_details_failure);
			builder.setPositiveButton(R.string.retry,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Reads the Pros back from arguments and starts a new task on the
							// hosting activity; LoadImagesTask is an inner class, so it needs that
							// activity instance as its outer object.
							Pros pros = (Pros) getArguments()
									.getSerializable(EXTRA_IMAGES_PROS);
							((ImagesDetailsActivity) getActivity()).new LoadImagesTask(pros).execute();
						}
					});
			// Declining a retry, by this button or by cancelling the dialog below, finishes the
			// activity.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							getActivity().finish();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					getActivity().finish();
				}
			});
			return builder.create();
		}
	}

	/**
	 * Gallery adapter over the fetched image list; each item shows one picture loaded through the
	 * application's shared ImageWorker, with a progress bar visible while it loads.
	 */
	public class ImageGalleryAdapter extends GenericListAdapter<PrettyImage.Image> {

		private ImageWorker imageWorker = MaxTApplication.getInstance()
				.getImageWorker();

		public ImageGalleryAdapter(List<PrettyImage.Image> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return setViewData(position, convertView);
		}

		/**
		 * Rebinds the gallery's currently selected view to its position by passing the existing
		 * view through setViewData, which starts its image load again.
		 */
		public void refleshSelectedView() {
			setViewData(mGalleryImages.getSelectedItemPosition(),
					mGalleryImages.getSelectedView());
		}

		private View setViewData(final int position, View view) {
			// A recycled view already carries its ViewHoder tag; only a new view is inflated and
			// tagged, so the cast below finds a holder for any view this method produced.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_images_details_item, null);
				ViewHoder hoder = new ViewHoder();
				hoder.iv_image = (ImageView) view
						.findViewById(R.id.iv_gallery_image);
				hoder.pb_loading = (ProgressBar) view
						.findViewById(R.id.pb_loading);
				view.setTag(hoder);
			}

			final ViewHoder hoder = (ViewHoder) view.getTag();

			// Loads the item's pic URL into the holder's ImageView; the listener shows the
			// holder's progress bar when loading starts and hides it, keeping its space, when
			// loading ends.
			imageWorker.loadImage(mList.get(position).pic, hoder.iv_image,
					null, new ImageWorker.OnBitmapWorkerListener() {

						@Override
						public void onLoadBitmapStarted() {
							hoder.pb_loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadBitmapEnded(Bitmap bitmap,
								ImageView imageView) {
							hoder.pb_loading.setVisibility(View.INVISIBLE);
						}
					});

			return view;
		}

		class ViewHoder {
			ImageView iv_image;
			ProgressBar pb_loading;
		}
	}
}
