/*
 * Shows an image channel as a pull-to-refresh grid of ImagePros and loads further pages as the
 * user scrolls. The ContentListFragment overrides supply the grid layout, the JSON fetch for one
 * page, the grid adapter and the item click. The grid adapter is wrapped in an EndlessAdapter.
 * When its loading row is reached, cacheInBackground fetches the page behind the current more
 * link, and appendCachedData merges that page and stores its more record for the next request. A
 * tap opens ImagesDetailsActivity for the item.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.IconListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.MoreImages;
import com.elvedex.ycwb.io.model.Programs;
import com.elvedex.ycwb.ui.ImagesDetailsActivity;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.List;

public class ImagesListFragment extends ContentListFragment<ImagePros> {

	public static ImagesListFragment instance(Chanel nav) {
		ImagesListFragment f = new ImagesListFragment();
		// The channel is turned into fragment arguments by putURLToArguments.
		putURLToArguments(f, nav);
		return f;
	}
	
	public static ImagesListFragment instance(Bundle b) {
		ImagesListFragment f = new ImagesListFragment();
		// The bundle is used as given, without adding a channel URL.
		f.setArguments(b);
		return f;
	}

	@Override
	protected PullToRefreshAdapterViewBase<GridView> ensureListView(
			LayoutInflater inflater) {
		@SuppressWarnings("unchecked")
		PullToRefreshAdapterViewBase<GridView> view = (PullToRefreshAdapterViewBase<GridView>) inflater.inflate(R.layout.fragment_images, null);
		return view;
	}
	
	@Override
	protected com.elvedex.ycwb.io.model.Module<ImagePros> fetcherContentList(String url) {
		return JsonFetcher.fetcherImages(url);
	}

	@Override
	protected BaseAdapter buildListAdapter(final com.elvedex.ycwb.io.model.Module<ImagePros> images) {
		final ImageListAdapter adapter = new ImageListAdapter(images.programs);
		return new EndlessAdapter(getActivity(), adapter, R.layout.pb_loading) {
			// Holds a fetched page from cacheInBackground until appendCachedData consumes it and
			// resets it to null. Without the reset, a skipped fetch would return true for the
			// previous page again.
			private MoreImages moreImages;
			@Override
			protected boolean cacheInBackground() {
				// More is fetched only when online and the current page is flagged as having more.
				// EndlessAdapter keeps loading only when that page was fetched.
				if(!JsonFetcher.isOfflined && images.more.flag)
					moreImages = JsonFetcher
							.fetcherMoreImages(images.more.url);
				// Returning false stops EndlessAdapter from asking for further pages.
				return moreImages != null;
			}
			@Override
			protected void appendCachedData() {
				if (moreImages != null) {
					images.programs.pros.addAll(moreImages.programs);
					// Replacing the more record makes the next load use the new page's flag and
					// URL.
					images.more = moreImages.more;
					adapter.notifyDataSetChanged();
					L.i(ImagesListFragment.this.TAG, moreImages);
					moreImages = null;
				}else if(!TextUtils.isEmpty(images.more.msg)){
					// The toasts are skipped once the fragment is detached.
					if(getActivity()!=null)
						ToastUtil.showShortTimeMsg(images.more.msg);
				}else{
					L.e(ImagesListFragment.this.TAG,"Load more images is failure !");
					if(getActivity()!=null)
						ToastUtil.showShortTimeMsg(getString(R.string.error_can_not_fetcher_more_data, mNav.name));
				}
			}
		};
	}

	@Override
	protected void onContentListItemClick(List<ImagePros> lists, int position) {
		L.d(TAG, lists.get(position));
		ImagesDetailsActivity.launch(getActivity(), lists.get(position));
	}
	
	private class ImageListAdapter extends IconListAdapter<ImagePros>{

		public ImageListAdapter(Programs<ImagePros> images) {
			super(images.pros, images.subtitlepic);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder hoder;
			// A recycled view is reused only if its tag is this adapter's holder; any other view
			// is inflated fresh.
			if(convertView!=null&&convertView.getTag() instanceof ViewHolder){
				hoder = (ViewHolder) convertView.getTag();
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.image_list_item, null);
				hoder = new ViewHolder();
				hoder.iv_image_icon = (ImageView) convertView.findViewById(R.id.iv_image_icon);
				hoder.tv_image_title = (TextView) convertView.findViewById(R.id.tv_image_title);
				convertView.setTag(hoder);
			}
			// defaultBitmap is passed so a placeholder shows until the icon has loaded.
			imageWorker.loadImage(mList.get(position).pic, hoder.iv_image_icon, defaultBitmap);
			hoder.tv_image_title.setText(mList.get(position).title);
			return convertView;
		}
		
		class ViewHolder {
			ImageView iv_image_icon;
			TextView tv_image_title;
		}
		
	}
}
