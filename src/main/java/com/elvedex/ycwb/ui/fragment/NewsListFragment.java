/*
 * Shows one news channel as a pull-to-refresh list: a picture header in an endlessly paging,
 * self-advancing ViewPager, news rows drawn by NewsListAdapter, and a footer flipper that offers,
 * shows or ends "load more". fillContentView attaches the header and footer from a fetched module
 * before handing over to the superclass. updateListData and resetContentView refill the existing
 * lists in place, and LoadMoreTask and onActivityResult append rows to them. Tapping a row or a
 * content picture builds one list of picture-derived items followed by the rows, then opens the
 * news browser at an index. The browser's result comes back through onActivityResult, and a
 * Handler turns the header page every ten seconds between resume and pause.
 */
package com.elvedex.ycwb.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericPagerAdapter;
import com.elvedex.ycwb.adapter.IconListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.Module;
import com.elvedex.ycwb.io.model.MoreModule;
import com.elvedex.ycwb.io.model.MoreNews;
import com.elvedex.ycwb.io.model.News;
import com.elvedex.ycwb.io.model.Pic;
import com.elvedex.ycwb.io.model.Programs;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.ui.SubContentActivity;
import com.elvedex.ycwb.ui.widget.PageIndicator;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsListFragment extends ContentListFragment<Pros> {

    /**
     * Values compared with Pic.type: HOT_AD pictures open the advert page, and HOT_CONTENT
     * pictures become Pros entries placed ahead of the rows in the browse list.
     */
    public static final String HOT_AD = "hotAd";
    public static final String HOT_CONTENT = "hotContent";

    /**
     * Child indexes of the footer ViewFlipper; setDisplayedChild picks by position, so they must
     * follow the child order of news_list_footer_item.
     */
    private static final int FOOTER_VIEW_BUTTON = 0;
    private static final int FOOTER_VIEW_TEXTVIEW_LOADING = 1;
    private static final int FOOTER_VIEW_TEXTVIEW_NO_MORE = 2;
    /**
     * The `what` of the auto-advance message; startFlip's hasMessages check keeps at most one of
     * them pending.
     */
    private static final int HEADER_VIEW_SLIPPING = 1;

    private static final int DELAY_MILLIS = 10000;

    /**
     * Image loader shared through the application object; header pages use it with a listener that
     * drives their progress bars.
     */
    private ImageWorker mImageWorker = MaxTApplication.getInstance().getImageWorker();
    private PullToRefreshAdapterViewBase<ListView> mNewsListView;
    private View mHeaderView;
    private NewsListAdapter mListAdapter;
    private PagerAdapter mPagerAdapter;
    private ViewFlipper mFooterView;
    private ViewPager mHeaderPageView;
    private PageIndicator mHeaderIndicatorView;
    /**
     * Set from the module in fillContentView and mutated in place afterwards; updateFooterView
     * reads its row count.
     */
    private Programs<Pros> mListData;
    private List<Pic> mHeaderData;
    /**
     * Paging info for the next page: its url feeds LoadMoreTask, and its flag decides between the
     * "more" button and the "no more" text.
     */
    private MoreModule<Pros>.More mFooterData;
    private boolean isHeaderViewScrolling = false;

    public NewsListFragment() {
    }

    /**
     * Builds the fragment from a channel; putURLToArguments fills its arguments.
     */
    public static NewsListFragment instance(Chanel nav) {
        NewsListFragment f = new NewsListFragment();
        putURLToArguments(f, nav);
        return f;
    }

    public static NewsListFragment instance(Bundle b) {
        NewsListFragment f = new NewsListFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Returns null when the module has no programs. The observer makes every notifyDataSetChanged
     * on the rows also refresh the header pager and the footer, which is how updateListData,
     * LoadMoreTask and resetContentView keep all three in step.
     */
    @Override
    protected BaseAdapter buildListAdapter(Module<Pros> module) {
        if (module != null && module.programs != null) {
            mListAdapter = new NewsListAdapter(getActivity(), module.programs);
            mListAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    if (mPagerAdapter != null) {
                        mPagerAdapter.notifyDataSetChanged();
                    }
                    updateFooterView();
                }
            });
            return mListAdapter;
        } else {
            return null;
        }
    }

    @Override
    protected PullToRefreshAdapterViewBase<ListView> ensureListView(
            LayoutInflater inflater) {
        // Header and footer are only inflated here; fillContentView attaches them, and only when
        // the data calls for them.
        mHeaderView = inflater.inflate(R.layout.news_list_header, null);
        mHeaderPageView = (ViewPager) mHeaderView.findViewById(R.id.news_list_header_pager);
        mHeaderPageView.setOnPageChangeListener(mOnPageChangeListener);
        mHeaderIndicatorView = (PageIndicator) mHeaderView.findViewById(R.id.news_list_header_page_indicator);

        mNewsListView = (PullToRefreshAdapterViewBase<ListView>) inflater.inflate(R.layout.fragment_news, null);

        mFooterView = (ViewFlipper) inflater.inflate(R.layout.news_list_footer_item, null);
        Button btn_more = (Button) mFooterView.findViewById(R.id.btn_check_more);
        btn_more.setOnClickListener(mOnCheckMoreListener);
        return mNewsListView;
    }

    @Override
    protected Module<Pros> fetcherContentList(String url) {
        return JsonFetcher.fetcherNews(url);
    }

    /**
     * The position is treated as counting the picture header view. Example: two HOT_CONTENT
     * pictures with the header shown, and a tap at position 3, gives 3 - 1 = 2 and then 2 + 2 = 4,
     * which is that row's index in targetList.
     */
    @Override
    protected void onContentListItemClick(List<Pros> lists, int position) {

        /*
         * 拼装完整的新闻列表
		 */
        List<Pros> headList = getHeadPros();
        List<Pros> targetList = new ArrayList<Pros>();
        targetList.addAll(headList);
        targetList.addAll(lists);

		/*
         * 如果有头部图片 position-=1（去掉添加的头部view）
		 */
        if (mHeaderData != null && mHeaderData.size() > 0) {
            position -= 1;
        }
        position += headList.size();
        browserNews(targetList, position);
    }

    @Override
    protected void fillContentView(Module<Pros> module) {
        // A null module is only logged; nothing is attached and the superclass is not called.
        if (module == null) {
            L.e(TAG, "News is null");
        } else {
            PullToRefreshAdapterViewBase<ListView> mListView = mNewsListView;
            List<Pic> headerList = module.pics;
            mHeaderData = headerList;
            mListData = module.programs;
            mFooterData = module.more;

            /*
             * 有图片的情况
			 */
            if (headerList != null && headerList.size() > 0) {
                // The pager adapter and mHeaderData share the same headerList object, so indexes
                // from the pager's click listeners are valid in mHeaderData.
                mPagerAdapter = buildHeaderAdapter(headerList);
                mHeaderPageView.setAdapter(mPagerAdapter);
                setHeaderViewLayoutParam();
                // Stops the list from taking over the gesture so horizontal swipes reach the
                // pager; returning false still lets the pager handle the event.
                mHeaderPageView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        mNewsListView.getRefreshableView().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                });

                // The old header is removed before it is added again, so a repeated fill does not
                // stack two copies; the removal is only tried once the list already has an
                // adapter.
                if (mHeaderView != null && mListView.getRefreshableView().getAdapter() != null) {
                    mListView.getRefreshableView().removeHeaderView(mHeaderView);
                }
                mListView.getRefreshableView().addHeaderView(mHeaderView);

                startFlip();
            }

            // The footer is attached only when the module carries paging info, yet
            // updateFooterView below still sets the flipper's visibility either way.
            if (mFooterData != null) {
                if (mFooterView != null && mListView.getRefreshableView().getAdapter() != null) {
                    mListView.getRefreshableView().removeFooterView(mFooterView);
                }
                mListView.getRefreshableView().addFooterView(mFooterView);
            }

            updateFooterView();

            // Runs last, so header and footer are already in place when the superclass continues.
            super.fillContentView(module);
        }
    }

    public void updateListData(News news) {
        // Both adapters exist only after a fill with header pictures, and mHeaderData must hold
        // the list the pager was built over.
        if (mPagerAdapter == null || mListAdapter == null)
            throw new RuntimeException("You should call setListData() before updateListData()");
        // The pager adapter and the row adapter were built over these same list objects, so they
        // are refilled in place rather than replaced; new lists would leave the pager showing the
        // old pictures and the rows the old news.
        mHeaderData.clear();
        mHeaderData.addAll(news.pics);
        mListData.pros.clear();
        mListData.pros.addAll(news.programs.pros);
        mModule.more = news.more;
        mFooterData = news.more;
        // This single notify also refreshes the pager and the footer through the observer
        // registered in buildListAdapter.
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * With 20 rows and flag true the button shows; with flag false or no paging info, "no more"
     * shows; with 0 rows or no list data the whole footer is hidden, whatever the flag.
     */
    private void updateFooterView() {
        if (mListData != null && mListData.pros.size() > 0) {
            mFooterView.setVisibility(View.VISIBLE);
            if (mFooterData != null && mFooterData.flag) {
                mFooterView.setDisplayedChild(FOOTER_VIEW_BUTTON);
            } else {
                mFooterView.setDisplayedChild(FOOTER_VIEW_TEXTVIEW_NO_MORE);
            }
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    public interface OnHeadItemClickListener {
        void onHeadItemClick(View v, int position);
    }

    /**
     * Dragging cancels the pending auto-turn, and returning to idle schedules a new one, so the
     * ten-second wait restarts after each manual swipe.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    startFlip();
                    isHeaderViewScrolling = false;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    stopFlip();
                    isHeaderViewScrolling = true;
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Pager positions are virtual, so they are wrapped onto the real picture count.
            // Example: with 3 pictures, position 7 lights dot 1.
            mHeaderIndicatorView.setActiveDot(position % mHeaderData.size());
        }
    };
    /**
     * The button is shown only while mFooterData.flag is true, and that url is the next page to
     * fetch.
     */
    private View.OnClickListener mOnCheckMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new LoadMoreTask().execute(mFooterData.url);
        }
    };

    private PagerAdapter buildHeaderAdapter(final List<Pic> list) {
        // Dot count is set from the real picture count, not the virtual page count below.
        mHeaderIndicatorView.setDotCount(list != null ? list.size() : 0);
        return new GenericPagerAdapter<Pic>(list) {

            @Override
            public int getCount() {
                // More than one picture reports Integer.MAX_VALUE pages, so manual swipes and
                // auto-advance can keep moving forward; one picture gives a single page.
                return list != null && list.size() > 1 ? Integer.MAX_VALUE : list.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Wraps the virtual position onto a real index; the click listener gets that real
                // index, which onHeadItemClick then looks up in mHeaderData.
                final int i = position % list.size();

                View view = getActivity().getLayoutInflater().inflate(R.layout.news_list_header_item, null);
                ImageView iv_hot_pic = (ImageView) view.findViewById(R.id.iv_news_list_header_item);
                iv_hot_pic.setOnClickListener(createImageItemClickListener(i));
                final ProgressBar pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

                Pic p = list.get(i);
                // The listener shows the page's progress bar when loading starts and hides it when
                // loading ends.
                mImageWorker.loadImage(p.pic, iv_hot_pic, null, getLoadBitmapListener(pb_loading));

                TextView tv_title = (TextView) view.findViewById(R.id.tv_news_list_header_title);
                tv_title.setText(p.title);

                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Each page view is inflated fresh in instantiateItem and dropped here, so no page
                // views are reused.
                container.removeView((View) object);
            }

            private View.OnClickListener createImageItemClickListener(final int position) {
                return new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mOnHeadItemClickListener.onHeadItemClick(v,
                                position);
                    }
                };
            }

            private ImageWorker.OnBitmapWorkerListener getLoadBitmapListener(final ProgressBar pb) {
                return new ImageWorker.OnBitmapWorkerListener() {

                    @Override
                    public void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView) {
                        pb.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadBitmapStarted() {
                        pb.setVisibility(View.VISIBLE);
                    }
                };
            }
        };
    }

    /**
     * Keeps the Programs object for its titlepicswitch and show flags; the rows themselves come
     * from mList in the superclass.
     */
    static class NewsListAdapter extends IconListAdapter<Pros> {
        /**
         * Static and shared by all instances; formats row times to the minute in the default time
         * zone.
         */
        private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        private Programs<Pros> mNews;
        private Programs<Pros>.Show mShow;

        public NewsListAdapter(Activity activity, Programs<Pros> news) {
            super(news.pros, news.subtitlepic);
            mNews = news;
            mShow = news.show;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view is reused only when its tag is a ViewHolder; any other view is
            // replaced by a fresh inflate.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.news_list_item, null);
                holder = new ViewHolder();
                holder.newsIcon = (ImageView) convertView.findViewById(R.id.iv_news_icon);
                holder.newsUploader = (TextView) convertView.findViewById(R.id.tv_news_uploader);
                holder.newsHits = (TextView) convertView.findViewById(R.id.tv_news_hits);
                holder.newsComment = (TextView) convertView.findViewById(R.id.tv_news_comments);
                holder.newsTitle = (TextView) convertView.findViewById(R.id.tv_news_title);
                holder.newsDate = (TextView) convertView.findViewById(R.id.tv_news_date);

                convertView.setTag(holder);
            }

            Pros pro = mList.get(position);

            ImageView newsIcon = holder.newsIcon;
            String picUrl = pro.pic;
            // With the switch on, each row shows its own thumbnail, or hides the icon when the URL
            // is empty; with it off, every row shows the same fixed symbol at wrap-content width.
            if (mNews.titlepicswitch) {
                newsIcon.setBackgroundResource(R.drawable.news_item_bg);
                if (TextUtils.isEmpty(picUrl)) {
                    newsIcon.setVisibility(View.GONE);
                } else {
                    newsIcon.setVisibility(View.VISIBLE);
                    imageWorker.loadImage(picUrl, newsIcon, defaultBitmap);
                }
            } else {
                newsIcon.setBackgroundDrawable(null);
                newsIcon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                newsIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                newsIcon.setImageResource(R.drawable.ic_symbol);
            }

            // Each of source, hits, comments and time appears only when its show flag is set, and
            // a missing show object hides all four.
            if (mShow != null) {
                if (mShow.source) {
                    holder.newsUploader.setText(String.valueOf(pro.source));
                } else {
                    holder.newsUploader.setVisibility(View.GONE);
                }

                if (mShow.clickCount) {
                    holder.newsHits.setText(String.valueOf(pro.clickCount));
                } else {
                    holder.newsHits.setVisibility(View.GONE);
                }

                if (mShow.comments) {
                    holder.newsComment.setText(String.valueOf(pro.commentCount));
                } else {
                    holder.newsComment.setVisibility(View.GONE);
                }

                if (mShow.time) {
                    // The time field is read as epoch milliseconds.
                    holder.newsDate.setText(sdf.format(
                            new Date(mList.get(position).time)));
                } else {
                    holder.newsDate.setVisibility(View.GONE);
                }
            } else {
                holder.newsUploader.setVisibility(View.GONE);
                holder.newsHits.setVisibility(View.GONE);
                holder.newsComment.setVisibility(View.GONE);
                holder.newsDate.setVisibility(View.GONE);
            }

            holder.newsTitle.setText(pro.title);
            return convertView;
        }


        static class ViewHolder {
            ImageView newsIcon;
            TextView newsUploader;
            TextView newsHits;
            TextView newsComment;
            TextView newsTitle;
            TextView newsDate;
        }
    }

    /**
     * Appends one page of rows: the footer shows "loading" first, the result is added to the
     * existing row list, and the new paging info decides the footer afterwards.
     */
    private class LoadMoreTask extends AsyncTask<String, Void, MoreNews> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mFooterView.setDisplayedChild(FOOTER_VIEW_TEXTVIEW_LOADING);
        }

        @Override
        protected MoreNews doInBackground(String... url) {
            L.e(TAG, url[0]);
            return JsonFetcher.fetcherMoreNews(url[0]);
        }

        @Override
        protected void onPostExecute(MoreNews more) {
            super.onPostExecute(more);
            if (more != null) {
                // Appends to the module's row list, and the notify then refreshes the rows, the
                // pager and the footer through the observer.
                mModule.programs.pros.addAll(more.programs);
                mFooterData = more.more;
                mListAdapter.notifyDataSetChanged();
            } else {
                // On a failed fetch the rows and paging state stay as they were and only a toast
                // is shown, while the list is still attached to its screen.
                if (isAdded())
                    ToastUtil.showShortTimeMsg(getString(R.string.error_can_not_fetcher_more_data, mNav.name));
            }
            // Runs on success and on failure, so the "loading" text is always replaced by the
            // button, "no more", or a hidden footer.
            updateFooterView();
        }
    }

    OnHeadItemClickListener mOnHeadItemClickListener = new OnHeadItemClickListener() {

        // The position is a real index into mHeaderData, because the pager wraps it before
        // creating the listener.
        @Override
        public void onHeadItemClick(View v, int position) {
            final Pic pic = mHeaderData.get(position);
            L.i(TAG, pic);
            if (pic.type.equals(HOT_AD)) {
                Bundle b = new Bundle();
                b.putString("url", pic.url);
                b.putString("title", pic.title);
                SubContentActivity.launch(getActivity(), getString(R.string.advertisement), SubContentActivity.SUB_CONTENT_ADVERT, b);
            } else {/*
                 * 提取头部热点对应的新闻,同时合并当前列表中的新闻内容
				 */
                List<Pros> headList = getHeadPros();

				/*
                 * 拼装完整的新闻列表
				 */
                List<Pros> targetList = new ArrayList<Pros>();
                targetList.addAll(headList);
                if (mListData != null && mListData.pros != null) {
                    targetList.addAll(mListData.pros);
                }
                // 广告图不在 targetList 里
                for (Pic p : mHeaderData.subList(0, position)) {
                    if (!p.type.equals(HOT_CONTENT)) position--;
                }
                browserNews(targetList, position);
            }
        }
    };

    /**
     * Reads back the browser's index, its latest paging info and any rows it loaded, appends those
     * rows, then maps the index from targetList to a list position. Example: 2 head items and a
     * returned index 5 give 5 - 2 + 2 = 5; with no head items, index 5 gives 6.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            // Replaced even when no extra rows came back, so the footer later follows the
            // browser's paging state.
            mFooterData = (MoreModule.More) data.getSerializableExtra("more");

            List<Pros> morePros = (List<Pros>) data.getSerializableExtra("loaded_more_pros");
            if (morePros != null && morePros.size() > 0) {
                mModule.programs.pros.addAll(morePros);
                mListAdapter.notifyDataSetChanged();
                updateFooterView();
            }

            int headSize = getHeadPros().size();
            position -= headSize;
            if (headSize == 0) {
                position += 1;
            } else {
                position += 2;
            }

            mNewsListView.getRefreshableView().setSelection(position);
        }
    }

    /**
     * When content is already shown, the rows and paging info are refilled in place and the header
     * pictures are left unchanged; a null module keeps the old rows and only refreshes the footer.
     * With nothing shown yet, it falls back to a full fill.
     */
    @Override
    protected void resetContentView(Module<Pros> module) {
        if (mModule != null && mModule.programs != null) {
            if (module != null) {
                mModule.programs.pros.clear();
                mModule.programs.pros.addAll(module.programs.pros);
                mModule.more = module.more;
                mFooterData = module.more;
                mListAdapter.notifyDataSetChanged();
            }
            updateFooterView();
        } else {
            fillContentView(module);
        }

    }

    /**
     * Builds a new list on each call, one Pros per HOT_CONTENT picture in picture order, with the
     * current time when a picture has none; it is empty when there are no pictures.
     */
    private List<Pros> getHeadPros() {
        List<Pros> listPros = new ArrayList<Pros>();

        if (mHeaderData != null) {
            for (Pic pic : mHeaderData) {
                if (pic.type.equals(HOT_CONTENT)) {
                    Pros pros = new Pros();
                    pros.url = pic.url;
                    pros.title = pic.title;
                    pros.time = pic.time == null ? System.currentTimeMillis()
                            : pic.time;
                    pros.suptype = HOT_CONTENT;
                    listPros.add(pros);
                }
            }
            return listPros;
        } else {
            return listPros;
        }
    }

    /**
     * The keys "pros", "position" and "more" are what the browser starts from; onActivityResult
     * reads "position", "more" and "loaded_more_pros" back.
     */
    private void browserNews(List<Pros> pros, int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("newsTitle", mNav.name);
        bundle.putSerializable("pros", (Serializable) pros);
        bundle.putSerializable("more", mFooterData);
        bundle.putInt("position", position);
        SubContentActivity.launchForResult(this, mNav.name, SubContentActivity.SUB_CONTENT_BROWSER_NEWS, bundle);
    }

    /**
     * Each message moves the pager one page forward with animation and schedules the next, so the
     * chain keeps itself going until stopFlip removes the pending message.
     */
    Handler mHandler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(android.os.Message msg) {
            mHeaderPageView.setCurrentItem(mHeaderPageView.getCurrentItem() + 1, true);
            mHandler.sendEmptyMessageDelayed(HEADER_VIEW_SLIPPING, DELAY_MILLIS);
        }
    };

    private void startFlip() {
        // The hasMessages check keeps a second chain from starting, and a single picture has only
        // one page, so it never auto-advances.
        if (!mHandler.hasMessages(HEADER_VIEW_SLIPPING) && mHeaderData.size() > 1) {
            mHandler.sendEmptyMessageDelayed(HEADER_VIEW_SLIPPING, DELAY_MILLIS);
        }
    }

    private void stopFlip() {
        if (mHandler.hasMessages(HEADER_VIEW_SLIPPING)) {
            mHandler.removeMessages(HEADER_VIEW_SLIPPING);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-advance restarts only when header pictures exist; onPause stops it so no pages turn
        // while the fragment is paused.
        if (mHeaderData != null && mHeaderData.size() > 0) {
            startFlip();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        stopFlip();
    }


    private void setHeaderViewLayoutParam() {
        //headview的高 为屏幕的3/8
        int height = (int) (MaxTApplication.getInstance().getResources().getDisplayMetrics().heightPixels * 0.375F);
        // Example: a screen 1920 px tall gives a 720 px header; a zero result leaves the layout's
        // own height in place.
        if (height > 0) {
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }
    }
}
