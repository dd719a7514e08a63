/*
 * Rotates a shared advert list through one ImageView. setAdverts stores the list in static state
 * shared by all instances, and each changeAdvert call advances the static index cyclically and
 * starts loading that advert's picture through the application's image worker. The load listener
 * hides the fragment while the bitmap loads, then shows it with the next of four animations in
 * turn, or keeps it hidden when the bitmap is null. Tapping the image opens the advert's URL in
 * SubContentActivity, using AdvertContentFragment's argument keys.
 */
package com.elvedex.ycwb.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.ImageWorker.OnBitmapWorkerListener;
import com.elvedex.ycwb.io.model.IndexPage.FootAds.Advert;
import com.elvedex.ycwb.ui.SubContentActivity;

import java.util.List;

public class AdvertDisplayFragment extends SherlockFragment implements View.OnClickListener{

	private static final String TAG = "AdvertDisplayFragment";
	
	private View layout_advert;
	private ImageView iv_advert;
	
	/**
	 * Starts at -1 so the first changeAdvert lands on index 0.
	 */
	private static int mAdIndex = -1; //广告的下标
	private static List<Advert> mAdList; //已下载的所有广告
	
	/**
	 * Counts successful loads and picks animations from mAnimsId in turn.
	 */
	private static int mAnimId = 0;
	private static Integer[] mAnimsId = new Integer[]{
		R.anim.set_alpha,
		R.anim.set_scale,
		R.anim.set_scale_rotate,
		R.anim.set_translate
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout_advert = inflater.inflate(R.layout.fragment_advert_display, null);
		iv_advert = (ImageView) layout_advert.findViewById(R.id.iv_advert_display);
		return layout_advert;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/*
	 * 广告切换
	 */
	public void changeAdvert(){
		if(mAdList == null || mAdList.size() == 0){
			hideAdvert();
		}else{
			// Wraps around: with 3 adverts, index 2 becomes 3, and the modulo brings it to 0.
			mAdIndex++;
			mAdIndex %= mAdList.size();
			Advert advert = mAdList.get(mAdIndex);
			// Before the view exists the index still advances, but nothing is loaded.
			if(iv_advert != null){
				MaxTApplication.getInstance().
				getImageWorker().loadImage(advert.pic, iv_advert, null, mOnBitmapWorkerListener);
				iv_advert.setTag(advert);
				iv_advert.setOnClickListener(this);
			}
		}
	}
	
	/*
	 * 隐藏广告
	 * 如果广告处于隐藏状态,则不执行任何操作
	 */
	public void hideAdvert(){
		// Checking first avoids committing a hide transaction when the fragment is already hidden.
		if(!isHidden()){
			getSherlockActivity().getSupportFragmentManager()
					.beginTransaction().hide(this).commit();
		}
	}
	
	/*
	 * 显示广告
	 * 如果广告处于显示状态,则不执行任何操作
	 */
	public void showAdvert(){
		if(isHidden()){
			getSherlockActivity().getSupportFragmentManager()
					.beginTransaction().show(this).commit();
		}
	}
	
	/*
	 * 设置广告信息
	 */
	public static void setAdverts(List<Advert> adverts){
		// mAdIndex is not reset. The modulo in changeAdvert brings it back into the new list's
		// range; a tap until then opens the advert still shown (its view's tag).
		mAdList = adverts;
		L.i(TAG, "advert display " + adverts);
	}
	
	/*
	 * 开启广告相应动画处理器
	 */
	private OnBitmapWorkerListener mOnBitmapWorkerListener = new OnBitmapWorkerListener() {
		
		@Override
		public void onLoadBitmapStarted() {
			hideAdvert();
		}
		
		@Override
		public void onLoadBitmapEnded(Bitmap bitmap, ImageView iv) {
			if(bitmap != null){
				showAdvert();
				iv_advert.startAnimation(
						AnimationUtils.loadAnimation(
								MaxTApplication.getInstance(), 
								mAnimsId[mAnimId++ % mAnimsId.length]));
				L.i(TAG, "自动切换广告,正在显示第" + mAdIndex + "条广告");
			}else{
				hideAdvert();
				L.e(TAG, "第" + mAdIndex + "条广告为空!");
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The click listener is set only in changeAdvert, together with the shown advert as the
		// view's tag.
		Advert adv = (Advert) v.getTag();
		String url = adv.url;
		String title = adv.title;
		L.i(TAG, "点击的是第"+mAdIndex+"条广告 , 广告的标题->"+title+" , url地址->"+url);
		// A null or empty URL makes the tap do nothing.
		if(url != null && !url.equals("")){
			Bundle extra = new Bundle();
			extra.putString(AdvertContentFragment.EXTRA_URL, adv.url);
			extra.putString(AdvertContentFragment.EXTRA_TITLE, adv.title);
			// These bundle keys are the ones AdvertContentFragment reads in onCreate.
			SubContentActivity.launch(getActivity(), getString(R.string.advertisement), SubContentActivity.SUB_CONTENT_ADVERT, extra);
		}
	}
}
