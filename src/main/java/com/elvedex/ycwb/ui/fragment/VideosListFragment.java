/*
 * Shows a channel's video list with pull-to-refresh and endless paging on top of
 * ContentListFragment, which calls the fetch, adapter and click hooks defined here. The first page
 * comes from fetcherContentList; buildListAdapter wraps a row adapter in an EndlessAdapter that
 * fetches further pages off the UI thread and appends them to the same Module. Flags in Programs
 * decide whether rows show a remote thumbnail or a fixed symbol and which of source, hits,
 * comments and time appear. Tapping a row opens a VideoChoiceDialogFragment for that video.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.IconListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.MoreVideos;
import com.elvedex.ycwb.io.model.Programs;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.io.model.VideoProsBase;
import com.elvedex.ycwb.ui.fragment.dialog.VideoChoiceDialogFragment;
import com.elvedex.ycwb.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideosListFragment extends ContentListFragment<VideoProsBase.SingleVideoPros> {

	/**
	 * Stores the channel's URL in the arguments through the base class helper.
	 */
	public static  VideosListFragment instance(Chanel nav) {
		VideosListFragment f = new VideosListFragment();
		ContentListFragment.putURLToArguments(f, nav);
		return f;
	}
	
	/**
	 * Uses the given bundle as the arguments unchanged, so the caller must supply them in the form
	 * the base class reads.
	 */
	public static VideosListFragment instance(Bundle b) {
		VideosListFragment f = new VideosListFragment();
		f.setArguments(b);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected PullToRefreshAdapterViewBase<ListView> ensureListView(
			LayoutInflater inflater) {
		// The layout root must be a PullToRefreshAdapterViewBase wrapping a ListView; the cast is
		// unchecked.
		return (PullToRefreshAdapterViewBase<ListView>) inflater
				.inflate(R.layout.fragment_videos, null);
	}

	@Override
	protected com.elvedex.ycwb.io.model.Module<VideoProsBase.SingleVideoPros> fetcherContentList(String url) {
		return JsonFetcher.fetcherVideos(url);
	}
	
	private static class VideosListAdapter extends IconListAdapter<VideoProsBase.SingleVideoPros> {

		private static final String TAG = "videoListAdapter";
		private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		/**
		 * video supplies titlepicswitch, and show, which may be null, selects the optional row
		 * fields.
		 */
		private Programs<VideoProsBase.SingleVideoPros> video;
		private Programs<VideoProsBase.SingleVideoPros>.Show show;
		public VideosListAdapter(
				Programs<VideoProsBase.SingleVideoPros> v) {
			super(v.pros,v.subtitlepic);
			video = v;
			show = v.show;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row only when its tag is a ViewHolder; otherwise inflates a new
			// row and attaches a holder.
			if(null != convertView && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.video_list_item, null);
				holder = new ViewHolder();
				holder.videoIcon = (ImageView)convertView.findViewById(R.id.iv_video_icon);
				holder.videoUploader = (TextView) convertView.findViewById(R.id.tv_video_uploader);
				holder.videoHits = (TextView) convertView.findViewById(R.id.tv_video_hits);
				holder.videoComment = (TextView) convertView.findViewById(R.id.tv_video_comments);
				holder.videoTitle = (TextView) convertView.findViewById(R.id.tv_video_title);
				holder.videoDate = (TextView) convertView.findViewById(R.id.tv_video_date);
				convertView.setTag(holder);
			}

			Pros pro = mList.get(position);
			ImageView videoIcon = holder.videoIcon;
			String picUrl = pro.pic;
			//处理视频列表的小图标的bg
			if(video.titlepicswitch) {
				videoIcon.setBackgroundResource(R.drawable.news_item_bg);
				imageWorker.loadImage(picUrl,videoIcon,defaultBitmap);
			} else {
				videoIcon.setBackgroundDrawable(null);
				videoIcon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				videoIcon.setScaleType(ScaleType.FIT_CENTER);
				videoIcon.setImageResource(R.drawable.ic_symbol);
			}

			if (show != null) {
				if (show.source) {
					holder.videoUploader.setText(String.valueOf(pro.source));
				} else {
					holder.videoUploader.setVisibility(View.GONE);
				}
				if (show.clickCount) {
					holder.videoHits.setText(String
							.valueOf(pro.clickCount));
				} else {
					holder.videoHits.setVisibility(View.GONE);
				}
				if (show.comments) {
					holder.videoComment.setText(String.valueOf(pro.commentCount));
				} else {
					holder.videoComment.setVisibility(View.GONE);
				}
				if (show.time) {
					// The time is formatted as yyyy-MM-dd HH:mm in the device's default time zone.
					holder.videoDate.setText(sdf.format(new Date(
							mList.get(position).time)));
				} else {
					holder.videoDate.setVisibility(View.GONE);
				}
			} else {
				holder.videoUploader.setVisibility(View.GONE);
				holder.videoHits.setVisibility(View.GONE);
				holder.videoComment.setVisibility(View.GONE);
				holder.videoDate.setVisibility(View.GONE);
			}
			holder.videoTitle.setText(pro.title);
			return convertView;
		}
		
		static class ViewHolder {
			ImageView videoIcon;
			TextView videoUploader;
			TextView videoHits;
			TextView videoComment;
			TextView videoTitle;
			TextView videoDate;
		}

	}

	@Override
	protected BaseAdapter buildListAdapter(
			final com.elvedex.ycwb.io.model.Module<VideoProsBase.SingleVideoPros> videos) {
		final VideosListAdapter adapter = new VideosListAdapter(
				videos.programs);
		return new EndlessAdapter(getActivity(),
				adapter, R.layout.pb_loading) {
			// Carries a fetched page from cacheInBackground to appendCachedData and is cleared
			// after each append, so one page cannot be appended twice.
			private MoreVideos moreVideos;

			// Runs off the UI thread. Returning false stops further paging. Paging only continues
			// while online, while the current more.flag is set and while the page was fetched.
			@Override
			protected boolean cacheInBackground() {
				if (!JsonFetcher.isOfflined && videos.more.flag) {
					moreVideos = JsonFetcher.fetcherMoreVideos(videos.more.url);
				}
				return moreVideos != null;
			}

			@Override
			protected void appendCachedData() {
				if (moreVideos != null) {
					// Appends to the Module's list and replaces its paging info, so the next
					// cacheInBackground uses the new flag and url.
					videos.programs.pros.addAll(moreVideos.programs);
					videos.more = moreVideos.more;
					adapter.notifyDataSetChanged();
					L.i(VideosListFragment.this.TAG, moreVideos);
					moreVideos = null;
				} else {
					// When no page came back, shows the server's message if it has one, else a
					// generic error naming the channel; the getActivity checks skip the toast once
					// detached.
					if (!TextUtils.isEmpty(videos.more.msg)) {
						if (getActivity() != null) {
							ToastUtil.showShortTimeMsg(videos.more.msg);
						}
					} else {
						L.e(VideosListFragment.this.TAG,"Load more videos is failure !");
						if (getActivity() != null) {
							ToastUtil.showShortTimeMsg(getString(R.string.error_can_not_fetcher_more_data,mNav.name));
						}
					}
				}
			}
		};
	}

	@Override
	protected void onContentListItemClick(
			List<VideoProsBase.SingleVideoPros> lists,
			int position) {
		// The dialog is shown with the video title as its fragment tag.
		L.d(TAG, lists.get(position));
		VideoChoiceDialogFragment dialogFragment = VideoChoiceDialogFragment.instance(lists.get(position));
		dialogFragment.show(getFragmentManager(), lists.get(position).title);
	}

}
