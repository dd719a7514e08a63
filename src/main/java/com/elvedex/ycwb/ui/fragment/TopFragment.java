/*
 * Shows a rotating header strip built from a shared TopShowcase: an optional logo item followed by
 * one text item per advert, flipping automatically while the fragment is resumed. setTopShowcase
 * stores the data in a static field that onActivityCreated reads through buildView, so it must be
 * called before the activity is created. Adverts are added at once, while the logo image downloads
 * on a background task and its item is inserted at the front when done. A click maps the displayed
 * child back to the logo or an advert and opens its link, and onPause saves the position that
 * onResume restores.
 */
package com.elvedex.ycwb.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.ImageFetcher;
import com.elvedex.ycwb.io.model.IndexPage.TopAdvert;
import com.elvedex.ycwb.io.model.TopShowcase;
import com.elvedex.ycwb.ui.SubContentActivity;
import com.elvedex.ycwb.utils.UrlManager;

import java.io.File;
import java.util.Iterator;

public class TopFragment extends SherlockFragment implements OnClickListener{

	private static final String TAG = "TopFragment";
	private ViewFlipper vf_top;
	/**
	 * Static, so the saved position outlives this instance and is shared by every TopFragment.
	 */
	private static int mDisplayingIndex = 0;
	/**
	 * Static as well, so every instance reads whatever showcase was set last.
	 */
	private static TopShowcase mTopShowcase;
	private String AD_TYPE_MAXAD = "maxad";
	private String AD_TYPE_DEFAULTAD = "defaultad";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the flipper itself is the root view and receives the
		// clicks.
		vf_top = (ViewFlipper) inflater.inflate(R.layout.fragment_top, null);
		
		vf_top.setOnClickListener(this);
		return vf_top;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		buildView();
	}
	
	private void refleshViews() {
		
	}

	private void buildView() {
		// Counts one item for a logo plus one per advert; with no showcase or a count of zero,
		// nothing is added.
		if(null == mTopShowcase || (mTopShowcase.logo == null ? 0 : 1) + (mTopShowcase.topAdverts == null ? 0 : mTopShowcase.topAdverts.size()) == 0 ) {
			return;
		}
		
		addAdsLogoView();
		addAdsAdvert();
	}

	private void addAdsAdvert() {
		if(null == mTopShowcase || null == mTopShowcase.topAdverts) {
			return;
		}
		// Adverts are added synchronously, so they are already in place before the logo download
		// finishes.
		for (Iterator<TopAdvert> iterator = mTopShowcase.topAdverts.iterator(); iterator.hasNext();) {
			TopAdvert topAD = iterator.next();
			
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.top_advert_item, null);
			TextView textView = (TextView) layout.findViewById(R.id.tv_top_advert_content);
			textView.setText(topAD.title);
			
			vf_top.addView(layout);
		}
	}
	
	private void addAdsLogoView() {
		if(null == mTopShowcase || null == mTopShowcase.logo) {
			return;
		}
		new AsyncTaskEx<Void, Void, File>() {

			@Override
			protected File doInBackground(Void... params) {
				return ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), UrlManager.buildAndEncoder(mTopShowcase.logo.pic));
			}

			@Override
			protected void onPostExecute(
					File result) {
				// The download can outlast the fragment, and once it is detached there is no
				// activity to inflate with, so the result is dropped.
				if(getActivity() == null) {
					return;
				}
				RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.top_logo_item, null);
				ImageView imageView = (ImageView) layout.findViewById(R.id.iv_logo);
				// 下载的文件不是图片时drawable为null,标志项只显示文字
				Drawable drawable = null == result ? null : Drawable.createFromPath(result.getAbsolutePath());
				if(null != drawable) {
					ViewGroup.LayoutParams params = imageView.getLayoutParams();
					params.height = getResources().getDimensionPixelSize(R.dimen.top_height);
					// Keeps the image's aspect ratio at the fixed height, multiplying before
					// dividing; e.g. a height of 100 px and a 300x150 image give 100*300/150 = 200
					// px wide.
					params.width = params.height * drawable.getIntrinsicWidth()/drawable.getIntrinsicHeight();
					imageView.setLayoutParams(params);
					imageView.setImageDrawable(drawable);
				}

				TextView textView = (TextView) layout.findViewById(R.id.tv_logo_content);
				textView.setText(mTopShowcase.logo.name);
				// 标志总在第一项,广告在其后
				vf_top.addView(layout, 0);
			}
			
		}.execute();
	}
	
	public void setTopShowcase(TopShowcase topShowcase){
		mTopShowcase = topShowcase;
	}

	@Override
	public void onClick(View v) {
		// 没有标志项时(无标志,或标志尚未下载完)第一项即第一条广告
		int childIndex = vf_top.getDisplayedChild() + (vf_top.findViewById(R.id.tv_logo_content) == null ? 1 : 0);
		if(childIndex == 0) {
			//click logo
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://wap.news.example"+mTopShowcase.logo.url));
			startActivity(intent);
		} else {
			//click advert
			TopAdvert topAdvert = mTopShowcase.topAdverts.get(childIndex - 1);
			L.i(TAG, topAdvert.toString());
			// maxad opens the advert url through an ACTION_VIEW intent, defaultad opens it inside
			// SubContentActivity with its url and title, and any other adtype makes the click do
			// nothing.
			if(AD_TYPE_MAXAD.equals(topAdvert.adtype)) {
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(topAdvert.url));
				startActivity(intent);
			} else if(AD_TYPE_DEFAULTAD.equals(topAdvert.adtype)) {
				Bundle b = new Bundle();
				b.putString("url", topAdvert.url);
				b.putString("title", topAdvert.title);
				SubContentActivity.launch(getActivity(), getString(R.string.advertisement), SubContentActivity.SUB_CONTENT_ADVERT, b);
			}
		}
	}

	
	@Override
	public void onResume() {
	    super.onResume();
	    // Flipping starts only with at least two children; a saved index past the end is reset to
	    // the first child by ViewAnimator.
	    if(null != vf_top && vf_top.getChildCount() > 1) {
				vf_top.setDisplayedChild(mDisplayingIndex);
				vf_top.startFlipping();
		}
	}

	@Override
	public void onPause() {
	    super.onPause();
	    if (null != vf_top) {
	    	vf_top.stopFlipping();
	    	// Records the position so the next onResume, in this or a new instance, continues from
	    	// the same child.
	    	mDisplayingIndex = vf_top.getDisplayedChild();
	    }
	}
}
