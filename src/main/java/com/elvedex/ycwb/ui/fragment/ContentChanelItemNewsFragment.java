/*
 * Shows one news channel as a pull-to-refresh list with a hot-picture carousel as the list header
 * and a paging footer. initData takes the ChanelItem from the arguments and either reuses the
 * static per-url cache or runs LoadNewsItemTask. Each successful result goes through
 * refreshAfterData, which stores the module, its pictures and its paging info, then notifies the
 * list adapter; that adapter re-reads the list and re-initialises the carousel adapter.
 * LoadMoreTask appends further items to the same list. The carousel runs on mHandler messages,
 * which resume, pause, page drags and adapter init start or stop, and isShowing gates it.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.n.ChanelItem;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.io.model.n.ModuleNew;
import com.elvedex.ycwb.io.model.n.MoreNewsInfo;
import com.elvedex.ycwb.io.model.n.NewsInfo;
import com.elvedex.ycwb.ui.widget.PageIndicator;
import com.elvedex.ycwb.utils.TimeUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 新闻
 */
public class ContentChanelItemNewsFragment extends
        BaseSecondContentSherlockFragment implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener {
    private static final String TAG = "ContentChanelItemNewsFragment";

    private static final long serialVersionUID = 5521429159084727324L;

    /**
     * This map is static, so every instance of this fragment shares it, and it lasts as long as
     * the class stays loaded. It is keyed by channel url and filled only by successful load
     * results. The 10 is just the initial capacity; entries are never removed here, and
     * LinkedHashMap keeps insertion order.
     */
    private static Map<String, ModuleNew> cacheData = new LinkedHashMap<String, ModuleNew>(
            10);

    private LayoutInflater mLayoutInflater = null;

    private PullToRefreshAdapterViewBase<ListView> mPtrfListView = null;
    private ListView mListView = null;

    private LinearLayout mContainerLayout = null;
    private LinearLayout mLoadingView = null;
    private LinearLayout mLoadErrView = null;

    // HEAD VIEW
    private FrameLayout mHeadViewLayout = null;
    private FrameLayout mHeadViewContainer = null;
    private ViewPager mHeadViewPager = null;
    private PageIndicator mPageIndicator = null;
    private TextView mTitleTextView = null;
    private ImageButton mTitleBtn = null;
    private ChanelItemViewPagerAdapter mHeadViewAdapter = null;
    private ChanelItemListViewAdapter mListViewAdapter = null;

    // FOOTER VIEW
    private ViewFlipper mFooterView = null;
    /**
     * These are child indexes of the footer ViewFlipper: 0 is the "more" button, 1 is loading and
     * 2 is no more. updateFooterView and LoadMoreTask pick the shown child by them.
     */
    private static final int FOOTER_VIEW_BUTTON = 0;
    private static final int FOOTER_VIEW_TEXTVIEW_LOADING = 1;
    private static final int FOOTER_VIEW_TEXTVIEW_NO_MORE = 2;

    /**
     * These are the carousel pictures of the current module, and they stay null until data
     * arrives. The pager adapter copies this reference in its init, so it must be assigned before
     * that adapter is notified.
     */
    private List<HotsAndHomePage.HotPics> mHotPicLists = null;

    /**
     * The pager adapter's init writes this page count and mHandler reads it to wrap around. It is
     * 0 while no pictures are loaded.
     */
    private int pageCount = 0;

    /**
     * This is the module currently shown, and it is null until the first result. The list adapter
     * uses its list object directly, and LoadMoreTask grows that list in place.
     */
    private ModuleNew mPrograms = null;
    private ChanelItem mChanelItem = null;
    /**
     * This is the paging info of the shown module. Its url feeds LoadMoreTask, and a list item
     * click passes it on under "more".
     */
    private MoreNewsInfo.More mFooterData = null;

    private MaxTApplication application = null;

    /** 当前是否可见 */
    private boolean isShowing = false;

    /** 页面轮播延时 */
    private static final int DELAY_MILLIS = 3000;
    /**
     * This is the message what of the single carousel message that mHandler keeps queued.
     */
    private static final int HEADER_VIEW_SLIPPING = 1;
    private static final int DELAY_MILLIS_FIRST = 3000 * 2;

    /**
     * Auto-advance loop. Each message moves one page forward and wraps to 0 at the end, for
     * example pageCount 4 and current 3 gives 0. It re-posts itself, so it only ends when stopFlip
     * removes the pending message; startFlip starts it only while the page is showing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int current = mHeadViewPager.getCurrentItem();
            if (current + 1 >= pageCount) {
                current = 0;
            } else {
                current += 1;
            }
            mHeadViewPager.setCurrentItem(current, true);
            mHandler.sendEmptyMessageDelayed(HEADER_VIEW_SLIPPING,
                    DELAY_MILLIS);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only views are built here. Listeners and data wait for onActivityCreated, where the
        // application object can be taken from the activity.
        super.onCreateView(inflater, container, savedInstanceState);

        L.d(TAG, "onCreateView");

        mLayoutInflater = inflater;
        mContainerLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.layout_content_chanelitem_container, null);

        buildViews();

        return mContainerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        L.d(TAG, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // LoadNewsItemTask calls loadNewsItem and reloadNewsItem on this object from its
        // background step, so it is set before initData can start a task.
        application = (MaxTApplication) getActivity().getApplication();

        // setListener installs both adapters before initData. refreshAfterData casts the list's
        // adapter to HeaderViewListAdapter and needs them in place.
        setListener();

        initData();
    }

    private void initData() {
        L.d(TAG, "initData");

        // The channel is read from the arguments only once; a recreated view reuses the instance
        // field.
        if (mChanelItem == null) {
            mChanelItem = (ChanelItem) getArguments().getSerializable(
                    "extra_data");
        }
        L.i(TAG, mChanelItem);

        mTitleTextView.setText(mChanelItem.name);

        ModuleNew origin = cacheData.get(mChanelItem.url);

        // A cache hit shows the stored module at once and starts no network task. Only a miss runs
        // LOAD, and a successful LOAD chains an UPDATE.
        if (origin != null) {
            refreshAfterData(origin);
        } else {
            new LoadNewsItemTask(LoadNewsItemTask.TASK_TYPE_LOAD)
                    .execute(mChanelItem);
        }
    }

    private void buildViews() {
        mTitleTextView = (TextView) mContainerLayout
                .findViewById(R.id.text_title_id);
        mTitleBtn = (ImageButton) mContainerLayout
                .findViewById(R.id.imgbtn_refresh_id);
        // Despite its id, onClick makes this button send ACTION_FRAGMENT_BOTTOM_HOMEPAGE.
        mTitleBtn.setBackgroundResource(R.drawable.btn_home);
        mTitleBtn.setOnClickListener(this);

        mHeadViewLayout = (FrameLayout) mLayoutInflater.inflate(
                R.layout.layout_news_list_header, null);
        mHeadViewContainer = (FrameLayout) mHeadViewLayout
                .findViewById(R.id.news_list_container);
        mHeadViewPager = (ViewPager) mHeadViewLayout
                .findViewById(R.id.news_list_header_pager);
        mPageIndicator = (PageIndicator) mHeadViewLayout
                .findViewById(R.id.news_list_header_page_indicator);
        // The footer flipper holds the more button, the loading text and the no-more text, at the
        // indexes of the FOOTER_VIEW constants.
        mFooterView = (ViewFlipper) mLayoutInflater.inflate(
                R.layout.news_list_footer_item, null);

        Button btn_more = (Button) mFooterView
                .findViewById(R.id.btn_check_more);

        btn_more.setOnClickListener(this);

        ViewGroup mViewGroup = (ViewGroup) mContainerLayout
                .findViewById(R.id.layout_contentitem_container);

        FrameLayout loadView = (FrameLayout) mLayoutInflater.inflate(
                R.layout.layout_load, null);

        mLoadingView = (LinearLayout) loadView.findViewById(R.id.page_load_ing);
        mLoadErrView = (LinearLayout) loadView.findViewById(R.id.page_load_err);
        // Tapping the error page retries the load through onClick.
        mLoadErrView.setOnClickListener(this);
        mPtrfListView = (PullToRefreshAdapterViewBase<ListView>) mLayoutInflater
                .inflate(R.layout.layout_content_chanelitem_listview, null);
        // mListView is the inner ListView that gets the header, footer and adapter; mPtrfListView
        // wraps it for the pull gesture.
        mListView = mPtrfListView.getRefreshableView();
        mPtrfListView.setOnRefreshListener(this);

        mViewGroup.addView(mPtrfListView);
        mViewGroup.addView(loadView);
    }

    private void setListener() {
        // mHeadViewPager
        mHeadViewAdapter = new ChanelItemViewPagerAdapter(mPageIndicator);
        mHeadViewPager.setAdapter(mHeadViewAdapter);

        NewsViewPagerChangeListener mOnPageChangeListener = new NewsViewPagerChangeListener(
                mPageIndicator);

        mHeadViewPager.setOnPageChangeListener(mOnPageChangeListener);

        // If the list already has an adapter, the old header is removed first. The header is added
        // only while at most one header is counted, so repeated calls do not stack copies. It is
        // added before setAdapter, which older ListView versions require for headers.
        if (mHeadViewLayout != null && mListView.getAdapter() != null) {
            mListView.removeHeaderView(mHeadViewLayout);
        }

        if (mListView.getHeaderViewsCount() <= 1) {
            mListView.addHeaderView(mHeadViewLayout);
        }

        mHeadViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This stops the list and the pull-to-refresh parent from taking the touch stream,
                // so horizontal swipes reach the pager. Returning false lets the pager still
                // handle the event itself.
                mListView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // mListView
        mListViewAdapter = new ChanelItemListViewAdapter();
        mListView.setAdapter(mListViewAdapter);

        mListView.addFooterView(mFooterView);

        // With no data yet, these hide the header container and the footer. refreshAfterData calls
        // them again once data arrives.
        updateHeadView();

        updateFooterView();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgbtn_refresh_id:
            mFragmentActionListener.clickAction(ACTION_FRAGMENT_BOTTOM_HOMEPAGE,
                    null);
            break;
        case R.id.page_load_err:
            L.d(TAG, "重新加载新闻");
            // A retry runs only while the error page shows. It uses UPDATE, so no full-page
            // loading view appears, and onPreExecute hides the error page.
            if (mLoadErrView.getVisibility() == View.VISIBLE) {
                new LoadNewsItemTask(LoadNewsItemTask.TASK_TYPE_UPDATE)
                        .execute(mChanelItem);
            }
            break;
        case R.id.btn_check_more:
            L.d(TAG, "加载更多新闻");
            // The more button shows only after updateFooterView found loaded items with more.flag
            // set, so mFooterData is assigned by then.
            new LoadMoreTask().execute(mFooterData.url);
            break;
        default:
            break;
        }
    }

    /** 刷新数据 */
    private void refreshAfterData(ModuleNew data) {
        // The fields are assigned before notifying, because both adapters read mPrograms and
        // mHotPicLists when they are notified.
        mPrograms = data;
        mHotPicLists = data.pics;
        mFooterData = data.more;
        // Adding a header and footer makes the list wrap its adapter in a HeaderViewListAdapter,
        // so the own adapter is unwrapped here. Its notifyDataSetChanged also re-initialises the
        // carousel adapter.
        HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) mListView
                .getAdapter();
        ChanelItemListViewAdapter adapter = (ChanelItemListViewAdapter) headerAdapter
                .getWrappedAdapter();
        adapter.notifyDataSetChanged();
        updateHeadView();
        updateFooterView();
    }

    private void updateHeadView() {
        // With no pictures, the header stays in the list but gets the params from
        // removeHeaderView, and its container is hidden. Otherwise the header gets 0.375 of the
        // screen height.
        if (mHotPicLists == null || mHotPicLists.size() == 0) {
            removeHeaderView();
            mHeadViewContainer.setVisibility(View.GONE);
        } else {
            setHeaderViewLayoutParam();
            mHeadViewContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateFooterView() {
        // A missing or empty list hides the footer. With items, a true more.flag shows the more
        // button and a false one shows the no-more text.
        if (mPrograms != null && mPrograms.list.size() > 0) {
            mFooterView.setVisibility(View.VISIBLE);
            if (mPrograms == null || !mPrograms.more.flag) {
                mFooterView.setDisplayedChild(FOOTER_VIEW_TEXTVIEW_NO_MORE);
            } else {
                mFooterView.setDisplayedChild(FOOTER_VIEW_BUTTON);
            }
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // isShowing gates the "already newest" toast after a successful UPDATE and the carousel.
        isShowing = true;
        super.onResume();
        startFlip();
    }

    @Override
    public void onPause() {
        isShowing = false;
        super.onPause();
        // This stops the carousel while the page is not visible; onResume restarts it.
        stopFlip();
    }

    @Override
    public void onRefresh() {
        L.d(TAG, "onRefresh");
        // This sets the pull header's label to the current date and time in abbreviated form, then
        // starts a quiet UPDATE. showUpdateDelay later ends the pull state.
        mPtrfListView.setLastUpdatedLabel(DateUtils.formatDateTime(
                getActivity().getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL));
        new LoadNewsItemTask(LoadNewsItemTask.TASK_TYPE_UPDATE)
                .execute(mChanelItem);
    }

    private void startFlip() {
        // The hasMessages check keeps repeated calls from init and from scroll-idle events from
        // starting a second loop, and a page left (paused, or gone) starts none. The first step
        // waits DELAY_MILLIS_FIRST (6000 ms), and later steps wait 3000 ms.
        if (isShowing && !mHandler.hasMessages(HEADER_VIEW_SLIPPING)) {
            mHandler.sendEmptyMessageDelayed(HEADER_VIEW_SLIPPING,
                    DELAY_MILLIS_FIRST);
        }
    }

    private void stopFlip() {
        // Removing the pending message ends the loop, because handleMessage is the only place that
        // re-posts it.
        if (mHandler.hasMessages(HEADER_VIEW_SLIPPING)) {
            mHandler.removeMessages(HEADER_VIEW_SLIPPING);
        }
    }

    private class NewsViewPagerChangeListener extends
            ViewPager.SimpleOnPageChangeListener {
        private PageIndicator indicator = null;

        public NewsViewPagerChangeListener(PageIndicator indicator) {
            this.indicator = indicator;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // A user drag pauses the carousel, and settling to idle restarts it with the longer
            // first delay. Automatic page changes also reach idle, but handleMessage has already
            // re-posted by then, so hasMessages in startFlip blocks a second loop.
            switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                startFlip();
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                stopFlip();
                break;
            default:
                break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Positions run from 0 to the list size minus one, so the modulo leaves them
            // unchanged; for example, position 2 of 4 pictures lights dot 2.
            indicator.setActiveDot(position % mHotPicLists.size());
        }

    }

    private class ChanelItemViewPagerAdapter extends PagerAdapter {
        private static final String TAG = "ChanelItemViewPagerAdapter";

        private PageIndicator mPageIndicator = null;

        private List<NewsInfo> mNewsInfoList = null;
        private List<HotsAndHomePage.HotPics> mList = null;

        private ImageWorker mImageWorker = null;

        private Drawable mDefDrawable = null;

        /**
         * When setListener builds this adapter before data arrives, mHotPicLists is null, so the
         * adapter starts with zero pages until the first notify.
         */
        public ChanelItemViewPagerAdapter(PageIndicator mPageIndicator) {
            this.mPageIndicator = mPageIndicator;
            mImageWorker = MaxTApplication.getInstance().getImageWorker();
            mDefDrawable = MaxTApplication.getInstance().getResources()
                    .getDrawable(R.drawable.img_default);
            init();
        }

        /**
         * The page count and dot count are updated before the null check, so a missing list gives
         * zero dots and pageCount 0. mNewsInfoList is rebuilt on every call and is the payload sent
         * when a page is clicked.
         */
        private void init() {
            mList = mHotPicLists;

            pageCount = getCount();

            mPageIndicator.setDotCount(pageCount);

            if (mList == null || mPageIndicator == null) {
                L.w(TAG, "init Err");
                return;
            }

            mNewsInfoList = new ArrayList<NewsInfo>();

            for (HotsAndHomePage.HotPics info : mList) {
                mNewsInfoList.add(info.convert2NewsInfo());
            }

            startFlip();
        }

        @Override
        public void notifyDataSetChanged() {
            // init runs before super, so getCount already reports the new list size when the pager
            // queries it again.
            init();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns each page's view as its key object, so an identity
            // comparison is enough.
            return view == object;
        }

        /**
         * Pages are not recycled. This detaches the view, and instantiateItem inflates a new one
         * each time.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The pager passes only positions below getCount, which is the size of mList.
            final HotsAndHomePage.HotPics mHotPics = mList.get(position);

            FrameLayout mFrameLayout = (FrameLayout) mLayoutInflater.inflate(
                    R.layout.layout_content_chanelitem_headitem, null);
            final ImageView mImageView = (ImageView) mFrameLayout
                    .findViewById(R.id.image_chanelitem_head_id);

            TextView mTextView = (TextView) mFrameLayout
                    .findViewById(R.id.text_chanelitem_head_id);

            mTextView.setText(mHotPics.title);

            mFrameLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click passes the whole converted picture list plus the tapped position,
                    // so the content screen can page through all carousel items.
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable(
                            "extra_data",
                            (Serializable) mNewsInfoList);
                    mBundle.putInt("extra_position",
                            position);
                    mBundle.putString("extra_title", mChanelItem.name);
                    mFragmentActionListener.clickAction(
                            ACTION_FRAGMENT_CONTENT_NEWSCONTENT, mBundle);
                }
            });

            mImageWorker.loadImage(mHotPics.half_image, mImageView, null,
                    new ImageWorker.OnBitmapWorkerListener() {

                        @Override
                        public void onLoadBitmapStarted() {
                        }

                        @Override
                        public void onLoadBitmapEnded(Bitmap bitmap,
                                ImageView imageView) {

                            // Only a failed load with a null bitmap is handled here, by showing
                            // the default image.
                            if (bitmap == null) {
                                mImageView.setImageDrawable(mDefDrawable);
                            }
                        }
                    });

            ((ViewPager) container).addView(mFrameLayout);
            return mFrameLayout;
        }

    }

    /**
     * This adapter reads mPrograms.list directly, so items that LoadMoreTask appends appear after
     * the next notify without a copy.
     */
    private class ChanelItemListViewAdapter extends BaseAdapter {
        private static final String TAG = "ChanelItemListViewAdapter";

        private List<NewsInfo> mList = null;

        ImageWorker mImageWorker = null;

        public ChanelItemListViewAdapter() {
            init();
        }

        private void init() {
            // While mPrograms is null, mList stays null and getCount returns 0.
            if (mPrograms != null) {
                mList = mPrograms.list;
            }
            mImageWorker = MaxTApplication.getInstance().getImageWorker();
        }

        @Override
        public int getCount() {

            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final NewsInfo mNewsInfo = mList.get(position);
            if (mNewsInfo == null) {
                L.e(TAG, "mNewsInfo is null!!");
                return null;
            }

            final ViewHolder mViewHolder;

            // A recycled row is reused only when its tag is a ViewHolder; any other view is
            // replaced by a fresh inflate.
            if (convertView != null
                    && convertView.getTag() instanceof ViewHolder) {
                mViewHolder = (ViewHolder) convertView.getTag();
            } else {
                mViewHolder = new ViewHolder();
                convertView = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.layout_content_chanelitem_listview_item, null);

                mViewHolder.mImageView = (ImageView) convertView
                        .findViewById(R.id.image_chanelitem_news_image);

                mViewHolder.mTitle = (TextView) convertView
                        .findViewById(R.id.text_chanelitem_newstitle_id);
                mViewHolder.mFrom = (TextView) convertView
                        .findViewById(R.id.text_chanelitem_from_id);
                mViewHolder.mTime = (TextView) convertView
                        .findViewById(R.id.text_chanelitem_time_id);
                convertView.setTag(mViewHolder);
            }

            // The listener is set on every bind because a recycled row now stands for a different
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable(
                            "extra_data",
                            (Serializable) mList);
                    mBundle.putInt("extra_position",
                            position);
                    mBundle.putString("extra_title", mChanelItem.name);
                    // Unlike the carousel click, this click also passes the paging info under
                    // "more".
                    mBundle.putSerializable("more", mFooterData);
                    mFragmentActionListener.clickAction(
                            ACTION_FRAGMENT_CONTENT_NEWSCONTENT,
                            mBundle);
                }
            });

            mViewHolder.mTitle.setText(mNewsInfo.title);
            mViewHolder.mFrom.setText(mNewsInfo.source);
            mViewHolder.mTime.setText(TimeUtil.longToYMDHM(mNewsInfo.time));

            L.i(TAG, mNewsInfo.pic);

            // An empty or null pic hides the thumbnail. Visibility is set in both branches because
            // recycled rows keep the previous row's state.
            if (TextUtils.isEmpty(mNewsInfo.pic)) {
                mViewHolder.mImageView.setVisibility(View.GONE);
            } else {
                mViewHolder.mImageView.setVisibility(View.VISIBLE);

                mImageWorker.loadImage(mNewsInfo.pic, mViewHolder.mImageView,
                        null, new ImageWorker.OnBitmapWorkerListener() {

                            @Override
                            public void onLoadBitmapStarted() {
                            }

                            @Override
                            public void onLoadBitmapEnded(Bitmap bitmap,
                                    ImageView imageView) {

                                // A failed load falls back to the bg_news_item drawable.
                                if (bitmap == null) {
                                    mViewHolder.mImageView.setImageDrawable(MaxTApplication
                                            .getInstance()
                                            .getResources()
                                            .getDrawable(R.drawable.bg_news_item));
                                }
                            }
                        });
            }

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // This re-points mList in case mPrograms was replaced, then notifies the carousel
            // adapter before the list redraws.
            if (mPrograms != null) {
                mList = mPrograms.list;
            }
            if (mHeadViewAdapter != null) {
                mHeadViewAdapter.notifyDataSetChanged();
            }
            super.notifyDataSetChanged();
        }

        private class ViewHolder {
            ImageView mImageView;
            TextView mTitle;
            TextView mFrom;
            TextView mTime;
        }
    }

    private class LoadNewsItemTask extends
            AsyncTaskEx<ChanelItem, Void, ModuleNew> {
        private static final String TAG = "ContentChanelItemNewsFragment--LoadNewsItemTask";

        /**
         * LOAD shows the full-page loading view and chains an UPDATE on success. UPDATE is the
         * quiet refresh that pull-to-refresh and retry use.
         */
        public static final int TASK_TYPE_LOAD = 257;
        public static final int TASK_TYPE_UPDATE = 258;

        private ChanelItem mNav = null;

        private String mUrl = null;
        private int type = TASK_TYPE_LOAD;

        public LoadNewsItemTask(int type) {
            super();
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            mLoadErrView.setVisibility(View.GONE);
            switch (type) {
            case TASK_TYPE_LOAD:
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case TASK_TYPE_UPDATE:
            default:
                break;
            }
        }

        @Override
        protected ModuleNew doInBackground(ChanelItem... params) {
            mNav = params[0];

            // A missing channel or an empty url returns null, which takes the failure path in
            // onPostExecute.
            if (mNav == null) {
                L.w(TAG, "Nav is err. ");
                return null;
            }

            mUrl = params[0].url;

            if (TextUtils.isEmpty(mUrl)) {
                L.w(TAG, "url is err. ");
                return null;
            }

            L.i(TAG, mUrl);

            ModuleNew m = null;

            // The two types differ in the background step only by calling loadNewsItem or
            // reloadNewsItem on the application.
            switch (type) {
            case TASK_TYPE_LOAD:
                L.d(TAG, "load news item.");
                m = application.loadNewsItem(mUrl);
                break;
            case TASK_TYPE_UPDATE:
                L.d(TAG, "reload news item.");
                m = application.reloadNewsItem(mUrl);
                break;
            }
            return m;
        }

        @Override
        protected void onPostExecute(ModuleNew result) {
            L.i(TAG, result);

            // For UPDATE, showUpdateDelay ends the pull-to-refresh state one second later,
            // whatever the result.
            switch (type) {
            case TASK_TYPE_LOAD:
                mLoadingView.setVisibility(View.GONE);
                break;
            case TASK_TYPE_UPDATE:
                showUpdateDelay();
                break;
            }

            if (result != null) {
                // When flag is true, the result is displayed and cached by url, then a LOAD chains
                // an UPDATE and an UPDATE shows a toast if the page is showing. When flag is
                // false, the current data stays and msg_toast_curmsgisnew is shown, whether or not
                // the page is showing.
                if (result.flag) {
                    refreshAfterData(result);
                    cacheData.put(mUrl, result);
                    if (TASK_TYPE_LOAD == this.type) {
                        // So the first display comes from loadNewsItem, and reloadNewsItem for the
                        // same channel follows at once.
                        new LoadNewsItemTask(TASK_TYPE_UPDATE)
                                .execute(mNav);
                    } else if (isShowing) {
                        ToastUtil.showShortTimeMsg(R.string.msg_toast_curmsgisnew);
                    }
                } else {
                    L.d(TAG, "Current news is newest.");
                    ToastUtil.showShortTimeMsg(R.string.msg_toast_curmsgisnew);
                }

            } else {
                L.w(TAG, "Get Data Err");
                // A failed UPDATE shows the error page only if nothing is displayed yet, plus a
                // long toast. A failed LOAD always shows the error page.
                if (TASK_TYPE_UPDATE == this.type) {
                    if (mPrograms == null) {
                        mLoadErrView.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.showLongTimeMsg(R.string.msg_toast_getdataerr);
                } else {
                    mLoadErrView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Fetches the next page from the footer url in the background and merges it into mPrograms on
     * success.
     */
    private class LoadMoreTask extends
            android.os.AsyncTask<String, Void, MoreNewsInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This switches the footer to loading. On success refreshAfterData resets it through
            // updateFooterView, on failure updateFooterView alone.
            mFooterView.setDisplayedChild(FOOTER_VIEW_TEXTVIEW_LOADING);
        }

        @Override
        protected MoreNewsInfo doInBackground(String... params) {
            // Only a null varargs array is checked; params[0] goes to JsonFetcher as it is.
            if (params == null) {
                L.w(TAG, "url is null.");
                return null;
            }
            L.i(TAG, "更多新闻URL=>> " + params[0]);
            return JsonFetcher.fetcherMoreNewsInfo(params[0]);
        }

        @Override
        protected void onPostExecute(MoreNewsInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // The new items are appended to the shared list and the paging info is replaced.
                // refreshAfterData then redraws and sets the footer from the new more.flag.
                mPrograms.list.addAll(result.list);
                mPrograms.more = result.more;
                refreshAfterData(mPrograms);
            } else {
                // 用户已离开(fragment 已脱离 activity)时没有资源可取, 不提示
                if (isAdded())
                    ToastUtil.showShortTimeMsg(getString(
                            R.string.error_can_not_fetcher_more_data, mChanelItem.name));
                updateFooterView();
            }
        }
    }

    private void setHeaderViewLayoutParam() {
        // The header height is 0.375 of the screen height; for example, 1920 pixels gives 720. A
        // zero result leaves the params unchanged.
        float scale = 0.375f;
        int height = (int) (MaxTApplication.getInstance().getResources()
                .getDisplayMetrics().heightPixels * scale);
        if (height > 0) {
            mHeadViewLayout.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, height));
        }
    }

    private void removeHeaderView() {
        // The height is computed the same way, and the params get width 0 and the negated height,
        // for example -720 on a 1920-pixel screen.
        float scale = 0.375f;
        int height = (int) (MaxTApplication.getInstance().getResources()
                .getDisplayMetrics().heightPixels * scale);
        if (height > 0) {
            mHeadViewLayout.setLayoutParams(new AbsListView.LayoutParams(0, height * -1));
        }
    }

    private void showUpdateDelay() {
        // The TimerTask runs on the Timer's own thread after 1000 ms, so onRefreshComplete is
        // posted to the UI thread. If the fragment has no activity by then, nothing happens. Each
        // call creates its own Timer.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                Activity mActivity = getSherlockActivity();
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mPtrfListView != null) {
                                mPtrfListView.onRefreshComplete();
                            }
                        }
                    });
                }
            }
        }, 1000);
    }

}
