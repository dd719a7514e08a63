/*
 * Runs a splash pager of hot-news pictures that turns its own pages and then asks the callback to
 * open the home page. IncomingHandler does the paging. Creating the adapter sets totle and queues
 * the first flip after 8 seconds. Each flip advances one page, and a flip on the last page queues
 * the end message instead. Once a smooth scroll settles to idle, the page listener queues the next
 * flip 6 seconds later. Dragging, or onPause, cancels the pending flip, and onResume queues it
 * again. The skip text, or a tap on a picture, hands control to the callback at once.
 */
package com.elvedex.ycwb.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.ui.MainActivity;
import com.elvedex.ycwb.ui.widget.PageIndicator;
import com.elvedex.ycwb.utils.Configure;

import java.util.List;

/**
 * 开屏页：自动翻页显示热点新闻图片，结束后回调跳转。
 * 
 */
public class HotNewsFragment extends SherlockFragment {

	private static final String TAG = "LogoFragment";

	/**
	 * Handles the page flipping and the end of the splash pages.
	 */
	class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// With totle 3, pages 0 and 1 advance to 1 and 2; on page 2, 2 + 1 >= 3, so the end
			// message is queued instead. With totle 0, the first flip ends the splash at once.
			switch (msg.what) {
			case HEADER_VIEW_SLIPPING:
				int current = mViewPager.getCurrentItem();
				if (current + 1 >= totle) {
					// Posted with zero delay rather than handled inline, so the end runs as its
					// own message after this one returns.
					mHandler.sendEmptyMessageDelayed(SHOW_HOME_PAGE, 0);
				} else {
					// The smooth scroll finishes in the idle state, where the page listener queues
					// the next flip, so each flip arms the one after it.
					mViewPager.setCurrentItem(++current, true);
				}
				break;
			case SHOW_HOME_PAGE:
				/*
				 * 开屏结束处理方法
				 */
				if (mCallBack != null) {
					// Same request and argument the skip text sends on release.
					mCallBack.doAction(MainActivity.NewsForResult.INT_LAUNCHHOME, 0);
				}
				break;
			default:
				break;
			}

		}
	}

	// 每隔6s滑动一屏
	private static final int DELAY_MILLIS = 6000;

	// 开屏页面第一次停留的时间为8s
	private static final int DELAY_MILLIS_FIRST = 8000;

	/**
	 * Handler driving the page flipping.
	 */
	private Handler mHandler = new IncomingHandler();

	private static final int HEADER_VIEW_SLIPPING = 1;

	private static final int SHOW_HOME_PAGE = 2;

	/**
	 * May be null; getCount then reports 0 pages.
	 */
	private List<HotsAndHomePage.HotPics> mHotPicList = null;

	// 最外层RelativeLayout父窗口
	private RelativeLayout layout = null;

	// ViewPager
	private ViewPager mViewPager = null;

	// 跳过btn
	private TextView mImageSkip = null;

	// indicator
	private PageIndicator mPageIndicator = null;

	/**
	 * Gets INT_LAUNCHHOME from the handler and the skip text, and INT_LAUNCHNEWS with the page
	 * index from a picture tap.
	 */
	private MainActivity.NewsForResult mCallBack = null;

	// logo图片数量
	private int totle = 0;

	/**
	 * Both values are kept as given and only read when showNewsPic binds the pager.
	 */
	public HotNewsFragment(List<HotsAndHomePage.HotPics> list, MainActivity.NewsForResult callBack) {
		this.mHotPicList = list;
		this.mCallBack = callBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because showNewsPic looks up its children after the activity is created.
		layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_logo_news, null);

		return layout;
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showNewsPic();
	};

	@Override
	public void onPause() {
		super.onPause();
		// Only pending flips are removed; an end message that is already queued still fires.
		stopFlip();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flip onPause cancelled is queued again. On the first resume the adapter's first flip
		// is already pending, so nothing is added.
		startFlip(DELAY_MILLIS);
	}

	/**
	 * 绑定Views, Adapter, Listener 显示主页的广告Advertising view
	 */
	public void showNewsPic() {
		// Nothing can be bound before onCreateView has produced the layout.
		if (layout == null) {
			return;
		}

		mViewPager = (ViewPager) layout.findViewById(R.id.viewpager_logo_id);
		mImageSkip = (TextView) layout.findViewById(R.id.image_skip_id);
		mPageIndicator = (PageIndicator) layout.findViewById(R.id.indicator_logo_id);
		mImageSkip.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Returning true for every event, including the down, keeps the release coming to
				// this view; the home page opens only on ACTION_UP.
				switch (action) {
				case MotionEvent.ACTION_UP:
					mCallBack.doAction(MainActivity.NewsForResult.INT_LAUNCHHOME, 0);
					break;

				default:
					break;
				}
				return true;
			}
		});

		// The adapter's init sets totle and the indicator's dot count, and queues the first
		// 8-second flip.
		NewsViewPagerAdapter mNewsViewPagerAdaper = new NewsViewPagerAdapter(
				mHotPicList, mCallBack, mPageIndicator);
		mViewPager.setAdapter(mNewsViewPagerAdaper);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
					// Reached after both swipes and automatic flips, so paging goes on 6 seconds
					// after any settled page.
					startFlip(DELAY_MILLIS);
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					// Cancels the pending flip so a page does not move while the user is holding
					// it.
					stopFlip();
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageSelected(int position) {
				mPageIndicator.setActiveDot(position);
			}
		});
	}

	private void startFlip(int delay) {
		// Keeps at most one flip pending, so a first resume does not replace the 8-second flip
		// with a 6-second one.
		if (!mHandler.hasMessages(HEADER_VIEW_SLIPPING)) {
			mHandler.sendEmptyMessageDelayed(HEADER_VIEW_SLIPPING, delay);
		}
	}

	private void stopFlip() {
		if (mHandler.hasMessages(HEADER_VIEW_SLIPPING)) {
			mHandler.removeMessages(HEADER_VIEW_SLIPPING);
		}
	}

	/**
	 * 开屏页广告Advertising view Adapter
	 * 
	 */
	private class NewsViewPagerAdapter extends PagerAdapter {

		private View mViewNewsItem = null;

		private List<HotsAndHomePage.HotPics> mNewsList = null;

		private ImageView mViewNews = null;

		private TextView mTextViewNews = null;

		private PageIndicator indicator = null;

		private MainActivity.NewsForResult callBack = null;

		private ImageWorker mImageWorker = null;

		public NewsViewPagerAdapter(List<HotsAndHomePage.HotPics> list, MainActivity.NewsForResult callback,
				PageIndicator indicator) {
			this.mNewsList = list;
			this.callBack = callback;
			this.indicator = indicator;
			init();
		}

		private void init() {

			// Only logs; a null list still counts as 0 pages.
			if (mNewsList == null || indicator == null) {
				L.w(TAG, "list or indicator is null.");
			}

			// Read by the handler to know when the last page has been reached.
			totle = getCount();
			indicator.setDotCount(totle);

			mImageWorker = MaxTApplication.getInstance().getImageWorker();
			startFlip(DELAY_MILLIS_FIRST);
		}

		@Override
		public int getCount() {
			return mNewsList == null ? 0 : mNewsList.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			// Captured as final, with the position, so each page's click reports its own picture
			// index.
			final HotsAndHomePage.HotPics mHotPics = mNewsList.get(position);

			mViewNewsItem = getActivity().getLayoutInflater().inflate(
					R.layout.news_logo_item, null);
			mViewNewsItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.i(TAG, mHotPics);
					callBack.doAction(MainActivity.NewsForResult.INT_LAUNCHNEWS, position);
				}
			});

			// 设置默认值
			final Drawable defNewsDrawable = MaxTApplication.getInstance()
					.getResources().getDrawable(R.drawable.ico_default);

			mViewNews = (ImageView) mViewNewsItem
					.findViewById(R.id.image_news_logo_id);

			mTextViewNews = (TextView) mViewNewsItem
					.findViewById(R.id.text_news_logo_title);
			mTextViewNews.setText(mHotPics.title);

			String picUrl = null;
			// Picks the URL for the screen density; unknown levels fall back to the hdpi image.
			switch (Configure.screenLevel) {
			case Configure.ScreenInfo.SCREEN_LOW:
				L.d(TAG, "低分辨率");
				picUrl = mHotPics.full_image_ldpi;
				break;
			case Configure.ScreenInfo.SCREEN_MEDIUM:
				L.d(TAG, "中分辨率");
				picUrl = mHotPics.full_image_mdpi;
				break;
			case Configure.ScreenInfo.SCREEN_HIGH:
				L.d(TAG, "高分辨率");
				picUrl = mHotPics.full_image_hdpi;
				break;
			default:
				L.d(TAG, "使用默认值:高分辨率");
				picUrl = mHotPics.full_image_hdpi;
				break;
			}

			L.i(TAG, "picUrl =>>" + picUrl);
			// An empty URL skips loading, so the page keeps whatever image its layout shows.
			if (!TextUtils.isEmpty(picUrl)) {
				mImageWorker.loadImage(picUrl, mViewNews, null,
						new ImageWorker.OnBitmapWorkerListener() {

							@Override
							public void onLoadBitmapStarted() {
							}

							@Override
							public void onLoadBitmapEnded(Bitmap bitmap,
									ImageView imageView) {
								// A failed load shows the ico_default drawable in place of a
								// picture.
								if (bitmap == null) {
									mViewNews.setImageDrawable(defNewsDrawable);
								}
							}
						});
			}

			// 新闻
			((ViewPager) container).addView(mViewNewsItem);

			// The view itself is the page key, matched by identity in isViewFromObject.
			return mViewNewsItem;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
