/*
 * Shows a dialog for choosing a video to play or download. For a single video, a list of
 * definition entries is shown, and each row gets play and download buttons backed by a
 * SimpleVideoStrategy. For multiple videos, a grid of names is filled either from the given
 * MultiVideoPros or, for any other subtype, from an async fetch of its url. Tapping a name opens a
 * nested confirm dialog that offers play or download. Arguments travel in Bundles built by the
 * static instance factories.
 */
package com.elvedex.ycwb.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.SimpleVideoStrategy;
import com.elvedex.ycwb.impl.VideoStrategy;
import com.elvedex.ycwb.io.model.VideoProsBase;
import com.elvedex.ycwb.io.model.VideoProsBase.MultiVideoPros;
import com.elvedex.ycwb.io.model.VideoProsBase.SingleVideoPros;
import com.elvedex.ycwb.io.model.VideoProsBase.VideoInfo;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多视频选择对话框
 */
public class VideoChoiceDialogFragment extends SherlockDialogFragment {

	/**
	 * Argument keys. EXTRA_PROS carries this fragment's VideoProsBase, and the EXTRA_MULTI_ keys
	 * carry the list, index, title and video id for MultiVideoPlayDialogFragment.
	 */
	public static final String EXTRA_PROS = "pros";
	public static final String EXTRA_MULTI_VIDEOINFOS = "multi_videoInfos";
	public static final String EXTRA_MULTI_POSITION = "multi_position";
	public static final String EXTRA_MULTI_TITLE = "multi_title";
	public static final String EXTRA_MULTI_VIDEOID = "multi_videoid";

	/**
	 * Read from the arguments in onCreate. onCreateDialog picks its branch from a second read of
	 * the same argument but takes the title and adapter data from this field.
	 */
	private VideoProsBase mVideoPros;

	/**
	 * These three are assigned only in the multi-video branch. MultiVideoAsyncTaskEx uses them in
	 * onPreExecute and onPostExecute, so the task must start after they are set.
	 */
	private GridView mGridView;
	private ProgressBar mProgressBar;
	private TextView mTextView;

	/**
	 * Stores videoPros as a Serializable argument so it can be read back when the fragment is
	 * re-created.
	 */
	public static VideoChoiceDialogFragment instance(VideoProsBase videoPros) {
		VideoChoiceDialogFragment dialogFragment = new VideoChoiceDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_PROS, videoPros);
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoPros = (VideoProsBase) getArguments().getSerializable(EXTRA_PROS);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		L.i("VideoChoiceDialogFragment", "onCreateDialog");
		VideoProsBase videoPros = (VideoProsBase) getArguments().getSerializable(EXTRA_PROS);
		// Custom themed dialog. It is replaced by the default dialog when the type matches neither
		// constant.
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		if (videoPros.type == VideoProsBase.TYPE_SINGLE /*单个视频*/) {
			LinearLayout ll = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_dialog_news, null);
			TextView titleText = (TextView) ll.findViewById(R.id.text_itemname_id);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			titleText.setText(mVideoPros.title);
			/*关闭按钮*/
			ImageButton closeButton = (ImageButton) ll.findViewById(R.id.imgbtn_close_id);
			closeButton.setVisibility(View.GONE);
			ListView listView = (ListView) ll.findViewById(R.id.listview_news_id);
			// Relies on a TYPE_SINGLE object being a SingleVideoPros, because the cast throws
			// ClassCastException for any other subtype.
			listView.setAdapter(new VideoDefinitionAdapter((SingleVideoPros) mVideoPros));
			dialog.setContentView(ll);
		} else if (videoPros.type == VideoProsBase.TYPE_MULTI /*多个视频*/) {
			RelativeLayout rlayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_dialog_video_choice, null);
			mGridView = (GridView) rlayout.findViewById(R.id.gridview_video_id);
			mProgressBar = (ProgressBar) rlayout.findViewById(R.id.pb_loading);
			mProgressBar.setVisibility(View.INVISIBLE);
			TextView titleText = (TextView) rlayout.findViewById(R.id.text_itemname_id);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			mTextView = titleText;
			// A TYPE_MULTI object may come without its video lists. In that case they are fetched
			// from its url, and the grid stays empty until the task finishes.
			if (mVideoPros instanceof MultiVideoPros) {
				MultiVideoPros multiVideoPros = (MultiVideoPros) mVideoPros;
				titleText.setText(multiVideoPros.title);
				mGridView.setAdapter(new MultiVideoAdapter(getVideoInfos(multiVideoPros),
						multiVideoPros.title, multiVideoPros.videoId));
			} else {
				// Runs after mProgressBar, mGridView and mTextView are assigned, since
				// onPreExecute immediately shows the progress bar.
				new MultiVideoAsyncTaskEx().execute(mVideoPros.url);
			}
			/*关闭按钮*/
			ImageButton closeButton = (ImageButton) rlayout.findViewById(R.id.imgbtn_close_id);
			closeButton.setVisibility(View.GONE);
			dialog.setContentView(rlayout);
		} else {
			dialog = super.onCreateDialog(savedInstanceState);
		}
		return dialog;
	}

	/**
	 * 获取视频列表
	 */
	private List<VideoInfo> getVideoInfos(MultiVideoPros multiVideo) {
		// Takes the first non-empty quality list in the order HD, TD, SD. For example, an empty HD
		// and a TD with 3 entries gives TD. The result is null when all three lists are null or
		// empty.
		List<VideoInfo> videoInfos = null;
		if (multiVideo.video.HD != null && multiVideo.video.HD.size() != 0) {// 高清
			videoInfos = multiVideo.video.HD;
		} else if (multiVideo.video.TD != null && multiVideo.video.TD.size() != 0) {
			videoInfos = multiVideo.video.TD;
		} else if (multiVideo.video.SD != null && multiVideo.video.SD.size() != 0) {
			videoInfos = multiVideo.video.SD;
		}
		return videoInfos;
	}

	/**
	 * 异步获取多个视频列表
	 */
	class MultiVideoAsyncTaskEx extends AsyncTaskEx<String, Void, Boolean> {

		private MultiVideoPros multiVideo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... url) {
			// Runs off the UI thread. A null result or a false flag both give false, so
			// onPostExecute shows a toast and never reads the missing multiVideo.
			multiVideo = HttpFetcher.fetcher(url[0], MultiVideoPros.class);
			return multiVideo == null ? false : multiVideo.flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (result) {
				mTextView.setText(multiVideo.title);
				// Uses the outer mVideoPros.videoId, not the videoId of the fetched object.
				mGridView.setAdapter(new MultiVideoAdapter(getVideoInfos(multiVideo),
						multiVideo.title, mVideoPros.videoId));
			} else {
				ToastUtil.showShortTimeMsg("没内容");
			}
		}
	}

	public class MultiVideoAdapter extends GenericListAdapter<VideoInfo> {
		private String title;
		private String videoid;

		public MultiVideoAdapter(List<VideoInfo> list, String title, String videoid) {
			super(list);
			this.title = title;
			this.videoid = videoid;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			/* add TextView Programmatically */
			TextView textView;
			// A recycled TextView keeps its style. Its listener is replaced on every call so the
			// click always uses the current position.
			if (convertView == null) {
				textView = new TextView(mContext);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(18.0f);
			} else {
				textView = (TextView) convertView;
			}
			textView.setText(mList.get(position).videoname);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the whole list plus the tapped index, so the nested dialog can look
					// up the chosen entry itself.
					MultiVideoPlayDialogFragment dialog = MultiVideoPlayDialogFragment.instance(
							(ArrayList<VideoInfo>) mList, position, title, videoid);
					// The title doubles as the fragment manager tag.
					dialog.show(getFragmentManager(), title);
				}
			});
			return textView;
		}
	}

	public static class MultiVideoPlayDialogFragment extends SherlockDialogFragment {

		/**
		 * Packs every value into the Bundle so onCreateDialog can rebuild the dialog after
		 * re-creation.
		 */
		public static MultiVideoPlayDialogFragment instance(ArrayList<VideoInfo> videoInfos,
				int position, String title, String videoid) {
			MultiVideoPlayDialogFragment multiVideoPlayDialog = new MultiVideoPlayDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(EXTRA_MULTI_VIDEOINFOS, videoInfos);
			bundle.putInt(EXTRA_MULTI_POSITION, position);
			bundle.putString(EXTRA_MULTI_TITLE, title);
			bundle.putString(EXTRA_MULTI_VIDEOID, videoid);
			multiVideoPlayDialog.setArguments(bundle);
			return multiVideoPlayDialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			@SuppressWarnings("unchecked")
			List<VideoInfo> videoInfos = (List<VideoInfo>) getArguments().getSerializable(
					EXTRA_MULTI_VIDEOINFOS);
			String title = getArguments().getString(EXTRA_MULTI_TITLE);
			// The int stored with putInt is read back as a boxed Integer and then unboxed.
			int position = (Integer) getArguments().getSerializable(EXTRA_MULTI_POSITION);
			String videoid = getArguments().getString(EXTRA_MULTI_VIDEOID);
			// One strategy is shared by both buttons. Its label joins the title and the item name
			// with a space, so "Show" and "Part 1" give "Show Part 1".
			final VideoStrategy videoStrategy = new SimpleVideoStrategy(getActivity(),
					videoInfos.get(position).videourl, title + " " + videoInfos.get(position).videoname,
					videoid);
			// The positive button plays and the negative button downloads, both through the same
			// strategy.
			return new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.prompt))
					.setMessage(title + " " + videoInfos.get(position).videoname)
					.setPositiveButton("播放", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							videoStrategy.play();
						}
					}).setNegativeButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							videoStrategy.download();
						}
					}).create();
		}

	}

	/**
	 * 视频清晰度选项
	 */
	public class VideoDefinitionAdapter extends GenericListAdapter<VideoInfo> {
		protected static final String TAG = "VideoAdapter";
		private SingleVideoPros mVideoPros;

		public VideoDefinitionAdapter(SingleVideoPros videoPros) {
			// The rows are the single video's definition entries, one per quality.
			super(videoPros.video);
			mVideoPros = videoPros;
		}

		/**
		 * Always true here. A subclass can return false to hide the download button in every row.
		 */
		protected boolean isShowDownload() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, so convertView is never reused when the entry
			// is non-null.
			final VideoInfo info = mList.get(position);
			if (info != null) {
				convertView = RelativeLayout.inflate(mContext,
						R.layout.video_list_definition_item, null);
				TextView textView = (TextView) convertView.findViewById(R.id.tv_video_title);
				textView.setText(info.videoname);
				// Each row's strategy captures that row's URL together with the title and id
				// shared by the single video.
				final VideoStrategy videoStrategy = new SimpleVideoStrategy(getActivity(),
						info.videourl, mVideoPros.title, mVideoPros.videoId);
				convertView.findViewById(R.id.btn_video_play).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Closes the outer choice dialog before playback starts. The
								// download button below does the same.
								dismiss();
								videoStrategy.play();
							}
						});
				if (!isShowDownload()) {
					convertView.findViewById(R.id.btn_video_download).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.btn_video_download).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
									videoStrategy.download();
									L.i(TAG, info.videourl);
								}
							});
				}
			}
			return convertView;
		}
	}

}
