/*
 * Shows the home page's channel tiles in a swipeable ViewPager, six per page, with an extra add
 * tile after the real channels. Channel data comes from the shared HomePageActivity.sIndexPage
 * when it already holds a nav list. Otherwise FetcherIndexPageTask downloads it, writes it back
 * into sIndexPage and an offline entry, then rebuilds the adapter. Tile sizes come from the
 * pager's last measured size, kept in static fields; while that size is unknown, loading waits a
 * second. Tapping a tile forwards its channel to the fragment action listener, and the refresh
 * button or a pending chanelChanged flag starts a new download.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.IndexPage;
import com.elvedex.ycwb.io.model.Offline;
import com.elvedex.ycwb.io.model.n.ChanelItem;
import com.elvedex.ycwb.io.model.n.HomePage;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.updater.VersionCheckTask;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContentHomePageFragment extends BaseMainContentSherlockFragment
		implements View.OnClickListener {

	private final static String TAG = "ContentHomePageFragment";
	/**
	 * Number of failed downloads after which the task stops retrying and keeps whatever data
	 * sIndexPage already has.
	 */
	private final static int RELOAD_MAX_COUNT = 3;

	/**
	 * Tiles per pager page; buildViews lays them out as two columns by three rows, and
	 * getPageCount and instantiateItem slice the list in blocks of this size.
	 */
	private static final int MAX_NUMS = 6;
	/**
	 * Failed fetches so far; only onPostExecute changes it, by pre-increment, and a successful
	 * fetch leaves it as it is.
	 */
	private int reloadCount = 0;
	/**
	 * Set by chanelChanged and checked in onResume to trigger a new fetch; being static, a change
	 * made while no instance is showing is still picked up. Cleared once a fetch succeeds or the
	 * retries run out.
	 */
	private static boolean isRefresh = false;

	private static boolean isFirst = false;

	/**
	 * True between onResume and onPause of the current instance.
	 */
	public static boolean isShowing = false;

	private View mLoadingView = null;
	private LinearLayout mLayout = null;

	private ImageButton mHeadRefreshImgBtn = null;

	private ViewPager mViewPager = null;

	private LayoutInflater mLayoutInflater = null;

	/**
	 * Last nonzero width and height of the pager, shared by all instances; zero means no size has
	 * been seen yet, which makes onActivityCreated delay loading.
	 */
	private static float pw = 0, ph = 0;

	private List<ChanelItem> mChanelList = null;

	private MaxTApplication application = null;

	/**
	 * Width-to-height ratio for tiles, taken from the index page's nav_lw_radio in initData; 1
	 * until then.
	 */
	private float fscale = 1f;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		mLayoutInflater = inflater;
		mLayout = (LinearLayout) mLayoutInflater.inflate(
		        R.layout.layout_content_chanel_list, null);

		buildViews();

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		L.d(TAG, "onCreate");

		application = (MaxTApplication) getActivity().getApplication();

		// 获取数据然后去初始化
		mLoadingView.setVisibility(View.VISIBLE);

		// Without a known size the tile maths would work on zero space, so the first load waits
		// one second for the pager to be laid out. The timer thread hops back to the UI thread,
		// and if the fragment has lost its activity by then nothing is loaded.
		if (0 == pw || 0 == ph) {
			isFirst = true;

			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {

				@Override
				public void run() {
					final Activity activity = getActivity();

					if (null != activity) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initData();
							}
						});
					}
				}

			};

			timer.schedule(timerTask, 1000);
		} else {
			initData();
		}

	}

	private void buildViews() {
		mLoadingView = mLayout.findViewById(R.id.page_load_ing);

		mHeadRefreshImgBtn = (ImageButton) mLayout
		        .findViewById(R.id.imgbtn_refresh_id);
		mViewPager = (ViewPager) mLayout
		        .findViewById(R.id.content_homepage_viewpager_id);

		mHeadRefreshImgBtn.setOnClickListener(this);

	}

	/**
	 * Dropping the old adapter first makes the ViewPager discard its pages, so the new adapter
	 * rebuilds every page from the current mChanelList; call this whenever that list changes.
	 */
	private void setListener() {
		if (null != mViewPager.getAdapter()) {
			mViewPager.setAdapter(null);
		}
		mViewPager.setAdapter(new ChanelViewPagerAdapter());
	}

	/**
	 * Pages the channels in blocks of MAX_NUMS, filling each page's six fixed tile containers from
	 * its own copy of the list plus the trailing add item.
	 */
	private class ChanelViewPagerAdapter extends PagerAdapter {

		private List<ChanelItem> mList = null;
		private int itemCount = 0;
		private int mCount = 0;

		private ImageWorker mImageWorker = null;

		private Drawable mDrawable = null;
		private Drawable mAddDrawable = null;

		public ChanelViewPagerAdapter() {
			// A page without a channel list leaves mList null, which addOneToList replaces.
			mList = null == mChanelList ? null : new ArrayList<ChanelItem>(mChanelList);
			// 模拟添加一个新的元素
			addOneToList();

			// Always at least 1, since addOneToList has run; the count includes the add item.
			itemCount = mList != null ? mList.size() : 0;

			mImageWorker = MaxTApplication.getInstance().getImageWorker();

			mDrawable = MaxTApplication.getInstance().getResources()
			        .getDrawable(R.drawable.img_default_v);
			mAddDrawable = MaxTApplication.getInstance().getResources()
			        .getDrawable(R.drawable.btn_add_homepage);

			L.d(TAG, "list size " + itemCount + " mCount " + mCount);
		}

		/**
		 * Ceiling of itemCount over MAX_NUMS: 8 channels plus the add item give 9 items and 2
		 * pages, while 5 plus 1 give exactly 1 page.
		 */
		private int getPageCount() {
			return itemCount % MAX_NUMS == 0 ? itemCount / MAX_NUMS
			        : itemCount / MAX_NUMS + 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public int getCount() {
			return null == mList ? 0 : getPageCount();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			LinearLayout mContainerLayout = (LinearLayout) mLayoutInflater
			        .inflate(R.layout.layout_home_chanel_container2, null);

			ViewHolder mViewHolder = new ViewHolder();

			ChanelItem mChanelItem = null;

			// Tiles on this page, with 0 meaning a full page of six. With 9 items, page 0 has 9
			// left, more than six, so 0; page 1 has 3 left, so 3. Exactly six left also yields 0
			// through the modulo.
			final int count = itemCount - position * MAX_NUMS > MAX_NUMS ? 0
			        : (itemCount - position * MAX_NUMS) % MAX_NUMS;

			// Only the page holding the final item has at most six items left from its start.
			boolean isLast = itemCount - position * MAX_NUMS > MAX_NUMS ? false
			        : true;

			// Cases fall through on purpose: entering at count fills every slot from that one down
			// to slot 1. A page with 3 items fills containers 3, 2 and 1 with items +2, +1 and +0,
			// and a full page enters at case 0 and fills all six.
			switch (count) {
			case 0:
				mChanelItem = mList.get(position * MAX_NUMS + 5);
				mViewHolder.mItemContainer = (FrameLayout) mContainerLayout
				        .findViewById(R.id.layout_home_container_6_id);
				buildViews(container, mViewHolder, mChanelItem, 0);
				setOnClickListener(mViewHolder.mItemContainer, mChanelItem);
				loadImage(mViewHolder.mImageView, mChanelItem);
				setLastItem(mViewHolder, isLast, count, 0);
			case 5:
				mChanelItem = mList.get(position * MAX_NUMS + 4);
				mViewHolder.mItemContainer = (FrameLayout) mContainerLayout
				        .findViewById(R.id.layout_home_container_5_id);
				buildViews(container, mViewHolder, mChanelItem, 5);
				setOnClickListener(mViewHolder.mItemContainer, mChanelItem);
				loadImage(mViewHolder.mImageView, mChanelItem);
				setLastItem(mViewHolder, isLast, count, 5);
			case 4:
				mChanelItem = mList.get(position * MAX_NUMS + 3);
				mViewHolder.mItemContainer = (FrameLayout) mContainerLayout
				        .findViewById(R.id.layout_home_container_4_id);
				buildViews(container, mViewHolder, mChanelItem, 4);
				setOnClickListener(mViewHolder.mItemContainer, mChanelItem);
				loadImage(mViewHolder.mImageView, mChanelItem);
				setLastItem(mViewHolder, isLast, count, 4);
			case 3:
				mChanelItem = mList.get(position * MAX_NUMS + 2);
				mViewHolder.mItemContainer = (FrameLayout) mContainerLayout
				        .findViewById(R.id.layout_home_container_3_id);
				buildViews(container, mViewHolder, mChanelItem, 3);
				setOnClickListener(mViewHolder.mItemContainer, mChanelItem);
				loadImage(mViewHolder.mImageView, mChanelItem);
				setLastItem(mViewHolder, isLast, count, 3);
			case 2:
				mChanelItem = mList.get(position * MAX_NUMS + 1);
				mViewHolder.mItemContainer = (FrameLayout) mContainerLayout
				        .findViewById(R.id.layout_home_container_2_id);
				buildViews(container, mViewHolder, mChanelItem, 2);
				setOnClickListener(mViewHolder.mItemContainer, mChanelItem);
				loadImage(mViewHolder.mImageView, mChanelItem);
				setLastItem(mViewHolder, isLast, count, 2);
			case 1:
				mChanelItem = mList.get(position * MAX_NUMS + 0);
				mViewHolder.mItemContainer = (FrameLayout) mContainerLayout
				        .findViewById(R.id.layout_home_container_1_id);
				buildViews(container, mViewHolder, mChanelItem, 1);
				setOnClickListener(mViewHolder.mItemContainer, mChanelItem);
				loadImage(mViewHolder.mImageView, mChanelItem);
				setLastItem(mViewHolder, isLast, count, 1);
			}

			((ViewPager) container).addView(mContainerLayout);
			return mContainerLayout;
		}

		/**
		 * Binds one tile's views and sizes its container. The position argument is the switch
		 * label, so 0 stands for the sixth container; even labels, used by containers 2, 4 and 6,
		 * get a small left and a larger right margin, and odd labels the mirror.
		 */
		private void buildViews(View parent, ViewHolder mHolder,
		        ChanelItem mChanel, int position) {
			// Remembers the pager size whenever it is known, so later tiles and new fragment
			// instances can use it before their own layout.
			if (0 != parent.getWidth()) {
				pw = parent.getWidth();
				ph = parent.getHeight();
			}

			float scale = fscale;

			float gap = ViewUtils.dipToPix(getSherlockActivity(), 10);

			// Largest cell for two columns and three rows with gap spacing around them. Example:
			// pw 720, ph 1000 and gap 20 give w 330.5 and h about 307.2.
			float w = (pw - 3 * gap) / 2 + 0.5f;
			float h = (ph - 4 * gap) / 3 + 0.5f;

			String msgUpdate = getResources().getString(R.string.title_msg_update);
			String msgCount = getResources().getString(R.string.title_msg_count);

			mHolder.mImageView = (ImageView) mHolder.mItemContainer
			        .findViewById(R.id.image_chanelpic_id);
			mHolder.mTitleTextView = (TextView) mHolder.mItemContainer
			        .findViewById(R.id.text_chaneltext_title_id);
			mHolder.mUpdateTextView = (TextView) mHolder.mItemContainer
			        .findViewById(R.id.text_chaneltext_update_id);
			mHolder.mAddTextView = (TextView) mHolder.mItemContainer
			        .findViewById(R.id.text_chaneladd_id);

			mHolder.mImageView.setBackgroundDrawable(mDrawable);

			mHolder.mItemContainer.setVisibility(View.VISIBLE);
			mHolder.mTitleTextView.setText(mChanel.name);
			mHolder.mUpdateTextView.setText(msgUpdate + mChanel.newCount
			        + msgCount);

			LinearLayout.LayoutParams lp;
			float paddh;

			// A cell wider than the ratio allows keeps the full height and narrows to h * scale,
			// then splits the spare width into margins. Continuing the example with scale 1, w
			// becomes about 307.2, paddw is (720 - 614.3) / 3, about 35.2, and rows are spaced by
			// gap.
			if (w / h >= scale) {
				w = h * scale;

				lp = new LinearLayout.LayoutParams((int) w, (int) h);
				paddh = gap;
				float paddw = (pw - 2 * w) / 3;

				switch (position) {
				case 0:
				case 2:
				case 4:
					lp.leftMargin = (int) (paddw / 2 + 0.5f);
					lp.rightMargin = (int) (paddw + 0.5f);
					break;

				case 1:
				case 3:
				case 5:
					lp.leftMargin = (int) (paddw + 0.5f);
					lp.rightMargin = (int) (paddw / 2 + 0.5f);
					break;

				default:
					L.e(TAG, "ContentHomePageFragment"
					        + "has an err.");
					break;
				}

			} else {
				// Otherwise the full width is kept and the height follows from the ratio. The
				// leftover height is split into four equal parts: one top margin per row plus the
				// bottom padding.
				h = w / scale;

				lp = new LinearLayout.LayoutParams((int) w, (int) h);
				paddh = (float) ((ph - 3 * h) / 4 + 0.5);
				float paddw = (pw - 2 * w) / 3;

				switch (position) {
				case 0:
				case 2:
				case 4:
					lp.leftMargin = (int) (gap / 2);
					lp.rightMargin = (int) (gap);
					break;

				case 1:
				case 3:
				case 5:
					lp.leftMargin = (int) (gap);
					lp.rightMargin = (int) (gap / 2);
					break;

				default:
					L.e(TAG, "ContentHomePageFragment"
					        + "has an err.");
					break;
				}
			}

			// Set on the pager for every tile; for a given size and ratio each call writes the
			// same value.
			parent.setPadding(0, 0, 0, (int) paddh);

			lp.topMargin = (int) paddh;
			mHolder.mItemContainer.setLayoutParams(lp);

		}

		/**
		 * Turns the tile in the highest used slot of the final page into the add button by hiding
		 * its title block, showing the add label and replacing the placeholder with the add
		 * drawable. On a full final page count is 0, so the tile entered through case 0 is chosen,
		 * which holds item +5.
		 */
		private void setLastItem(ViewHolder mViewHolder, boolean isLast,
		        int count, int casePos) {
			if (isLast && count == casePos) {
				// 说明这里需要加一个+逻辑

				mViewHolder.mTextContainer = (LinearLayout) mViewHolder.mItemContainer
				        .findViewById(R.id.layout_chaneltext_id);
				mViewHolder.mTextContainer.setVisibility(View.INVISIBLE);
				mViewHolder.mAddTextView.setVisibility(View.VISIBLE);
				mViewHolder.mImageView.setBackgroundDrawable(mAddDrawable);
			}

		}

		/**
		 * Appends the add item after the real channels so it lands in the last slot of the last
		 * page; with no list it becomes the only item, giving one page with one tile.
		 */
		private void addOneToList() {
			if (null == mList) {
				L.w(TAG, "Nav list is null");
				mList = new ArrayList<ChanelItem>();
			}

			mList.add(new ChanelItem(0, 0, MODULE_TYPE_ID_ADD, "", ""));
		}

		/**
		 * Tiles whose icon is empty keep the background already set. A loaded bitmap becomes the
		 * background with the image content cleared, and a failed load falls back to the
		 * placeholder.
		 */
		private void loadImage(final ImageView mImageView, ChanelItem mChanel) {
			if (!TextUtils.isEmpty(mChanel.icon)) {
				mImageWorker.loadImage(mChanel.icon, mImageView, null,
				        new ImageWorker.OnBitmapWorkerListener() {

					        @Override
					        public void onLoadBitmapStarted() {

					        }

					        @Override
					        public void onLoadBitmapEnded(Bitmap data,
					                ImageView imageView) {
						        if (null == data) {
							        mImageView.setBackgroundDrawable(mDrawable);
						        } else {

							        mImageView.setImageBitmap(null);

							        mImageView
							                .setBackgroundDrawable(new BitmapDrawable(
							                        getResources(), data));
						        }
					        }
				        });
			}
		}

		/**
		 * Every tile, the add tile included, hands its ChanelItem to the host through
		 * mFragmentActionListener under the key extra_data.
		 */
		private void setOnClickListener(View v, final ChanelItem mChanel) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.d(TAG, "onClick " + mChanel.name);

					Bundle mBundle = new Bundle();
					mBundle.putSerializable("extra_data", mChanel);
					mFragmentActionListener.clickAction(ACTION_FRAGMENT_CONTENT_CHANELITEM,
					        mBundle);
				}
			});
		}

		/**
		 * instantiateItem reuses one holder for all six tiles of a page, overwriting its fields
		 * for each tile in turn.
		 */
		private class ViewHolder {
			FrameLayout mItemContainer;

			ImageView mImageView;
			TextView mTitleTextView;
			TextView mUpdateTextView;

			LinearLayout mTextContainer;
			TextView mAddTextView;
		}

	}

	/**
	 * Uses the nav list already held in HomePageActivity.sIndexPage when there is one, showing it
	 * at once and then running the update check. Otherwise it makes sure sIndexPage exists, since
	 * the fetch task reads its userid and writes back into it, and downloads.
	 */
	private void initData() {

		L.d(TAG, "init data");

		if (null != HomePageActivity.sIndexPage
		        && null != HomePageActivity.sIndexPage.nav) {
			mChanelList = HomePageActivity.sIndexPage.nav;
			fscale = (float) HomePageActivity.sIndexPage.nav_lw_radio;

			// ----加载结束
			setListener();

			mLoadingView.setVisibility(View.GONE);
			checkUpdate();
		} else {
			L.w(TAG, "Bundle is null! Get data from server.");
			if (null == HomePageActivity.sIndexPage) {
				HomePageActivity.sIndexPage = new HotsAndHomePage();
			}
			new FetcherIndexPageTask().execute((Void) null);
		}
	}

	private void checkUpdate() {
		// The application flag is set before anything else, so the version check is not tried
		// again while the flag stays true, even when this call returns early for lack of an
		// activity.
		if (!application.isUpdate) {
			application.isUpdate = true;

			FragmentActivity activity = getActivity();
			if (null == activity) {
				L.w(TAG, "checkUpdate =>> checkUpdate is null.");
				return;
			}
			IndexPage.Update mUpdate = HomePageActivity.sIndexPage.update;

			// Starts a VersionCheckTask only when the index page carries update info with its flag
			// set.
			if (mUpdate != null && mUpdate.flag) {
				new VersionCheckTask(activity, mUpdate).start();
			}
		}
	}

	/**
	 * Only the refresh button is handled; it downloads the index page again whatever the isRefresh
	 * flag says.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_refresh_id:
			L.d(TAG, "刷新首页");
			new FetcherIndexPageTask().execute((Void) null);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		L.d(TAG, "onResume");

		isShowing = true;

		// A channel change reported through chanelChanged while this page was away is applied by
		// downloading again on return.
		if (isRefresh) {
			L.d(TAG, "自动刷新首页");
			new FetcherIndexPageTask().execute((Void) null);
		}
	}

	@Override
	public void onPause() {
		isShowing = false;
		super.onPause();
	}

	/**
	 * Downloads the home page, then updates the shared index page and rebuilds the tiles; a failed
	 * download starts a new task until RELOAD_MAX_COUNT is reached.
	 */
	private class FetcherIndexPageTask
	        extends
	        AsyncTaskEx<Void, Void, HomePage> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mLoadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected HomePage doInBackground(Void... params) {
			String url = "http://wap.news.example/portal/index.do?userid="
			        + HomePageActivity.sIndexPage.userid;
			Map<String, String> indexParams = PhoneInfo
			        .buildIndexParams(mLayoutInflater.getContext());
			L.i(TAG, "Get HomePage Data's url is =>> " + url);
			// Runs off the UI thread; on success the new nav list goes into sIndexPage and the
			// whole index page is saved as an offline entry before returning.
			HomePage mHomePage = JsonFetcher.fercherHomePage(url, indexParams);
			if (null == mHomePage) {
				mHomePage = null;
			} else {
				HomePageActivity.sIndexPage.nav = mHomePage.nav;
				OfflineDBHelper.getInstance().saveOffline2DB(
				        new Offline("http://wap.news.example/app/index/in.do",
				                HomePageActivity.sIndexPage));
			}
			return mHomePage;
		}

		@Override
		protected void onPostExecute(HomePage mHomePage) {
			mLoadingView.setVisibility(View.GONE);

			if (null == mHomePage) {
				// reloadCount is incremented before the test, so with a limit of 3 the first and
				// second failures start another task and the third gives up, for three attempts in
				// all.
				if (++reloadCount < RELOAD_MAX_COUNT) {
					L.w(TAG, "Get Indexpage err, reload again.");
					new FetcherIndexPageTask().execute();
				} else {
					L.w(TAG, "Get Indexpage err, use cached.");
					isRefresh = false;

				}
				return;
			}

			L.i(TAG, mHomePage);

			// Success clears the pending refresh and copies the nav list and ratio into sIndexPage
			// and this fragment, and setListener rebuilds every page from the new list.
			isRefresh = false;

			HomePageActivity.sIndexPage.nav = mHomePage.nav;

			mChanelList = mHomePage.nav;
			HomePageActivity.sIndexPage.nav_lw_radio = (float) mHomePage.nav_lw_radio;

			setListener();
		}
	}

	/**
	 * Marks that channels changed, so the next onResume of any instance downloads the home page
	 * again.
	 */
	public static void chanelChanged() {
		isRefresh = true;
	}
}
