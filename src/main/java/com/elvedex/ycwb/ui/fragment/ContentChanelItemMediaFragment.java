/*
 * Shows one channel's image or video items in a pull-to-refresh grid that loads more pages as it
 * scrolls. Once the activity exists, the channel from the fragment arguments is looked up by url
 * in a static cache. A hit builds the adapters at once; a miss runs LoadNewsItemTask, which caches
 * a result flagged as new, builds the adapters and then starts an update run. Pull-to-refresh and
 * a tap on the error panel run the update task, whose result replaces the shown module through
 * refreshAfterData. PendingAdapter wraps the grid adapter and fetches further pages from the
 * module's "more" url; tapping a video item fetches its media info and opens a video choice
 * dialog.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.n.ChanelItem;
import com.elvedex.ycwb.io.model.n.MediaInfo;
import com.elvedex.ycwb.io.model.n.ModuleNew;
import com.elvedex.ycwb.io.model.n.MoreNewsInfo;
import com.elvedex.ycwb.io.model.n.NewsInfo;
import com.elvedex.ycwb.ui.ImagesDetailsActivity;
import com.elvedex.ycwb.ui.fragment.dialog.VideoChoiceDialogFragment;
import com.elvedex.ycwb.utils.NetworkUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ContentChanelItemMediaFragment extends BaseSecondContentSherlockFragment implements PullToRefreshBase.OnRefreshListener,
        View.OnClickListener {

    private static final long serialVersionUID = -8382975368394420659L;

    private static final String TAG = "ContentChanelItemMediaFragment";

    /**
     * Static, so it is shared by every instance. It becomes true in onResume and false only in
     * onDestroy, so it stays true while the fragment is paused; the tasks read it to decide
     * whether to show "already newest" toasts.
     */
    public static boolean isRunning = false;

    /**
     * Static cache keyed by channel url, shared across instances and kept across fragment
     * re-creation. Only LoadNewsItemTask writes to it, and only when the server flags the data as
     * new; nothing here removes entries.
     */
    private static Map<String, ModuleNew> cacheData = new LinkedHashMap<String, ModuleNew>();

    private LayoutInflater mLayoutInflater = null;
    private PullToRefreshAdapterViewBase<GridView> mPtrfGridView = null;
    private LinearLayout mContainerLayout = null;
    private LinearLayout mLoadingView = null;
    private LinearLayout mLoadErrView = null;
    private TextView mTitleTextView = null;
    private ImageButton mTitleBtn = null;

    /**
     * The endless wrapper around mAdapter. It stays null until setListener runs, and
     * refreshAfterData uses that to choose between building the adapters and just notifying.
     */
    private PendingAdapter mGridViewAdapter = null;
    private ChanelItemGridViewAdapter mAdapter = null;

    /**
     * The module on display. Its list is the grid adapter's data and is grown in place by paging.
     */
    private ModuleNew mPrograms = null;
    private ChanelItem mChanel = null;
    /**
     * The "more" descriptor of the latest page; its url and flag drive PendingAdapter's fetching.
     */
    private MoreNewsInfo.More mFooterData = null;

    /**
     * Stays -1 until initData reads the channel, so neither the image nor the video branch matches
     * before then.
     */
    private int moduleType = -1;

    private MaxTApplication application = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        mContainerLayout =
                (LinearLayout) mLayoutInflater.inflate(R.layout.layout_content_chanelitem_container,
                        null);
        // The views must exist here because initData, run later from onActivityCreated, writes the
        // title into mTitleTextView.
        buildViews();
        return mContainerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before initData, because LoadNewsItemTask's doInBackground calls
        // loadNewsItem/reloadNewsItem on it.
        application = (MaxTApplication) getActivity().getApplication();
        initData();
    }

    private void initData() {
        // Without a channel, no adapter is built and no task starts; a later refresh passes null
        // and the task returns null.
        mChanel = (ChanelItem) getArguments().getSerializable("extra_data");
        if (mChanel == null) {
            L.e(TAG, "Nav  is null");
            return;
        } else {
            L.d(TAG, mChanel);
            moduleType = mChanel.module;
            mTitleTextView.setText(mChanel.name);
            // A cache hit shows the stored module with no network call and starts no update; fresh
            // data then needs a pull.
            ModuleNew module = cacheData.get(mChanel.url);
            if (module != null) {
                mPrograms = module;
                mFooterData = mPrograms.more;
                setListener();
            } else {
                new LoadNewsItemTask(LoadNewsItemTask.TASK_TYPE_LOAD).execute(mChanel);
            }

        }
    }

    private void buildViews() {
        mTitleTextView = (TextView) mContainerLayout.findViewById(R.id.text_title_id);
        mTitleBtn = (ImageButton) mContainerLayout.findViewById(R.id.imgbtn_refresh_id);
        mTitleBtn.setBackgroundResource(R.drawable.btn_home);
        mTitleBtn.setOnClickListener(this);

        ViewGroup mViewGroup =
                (ViewGroup) mContainerLayout.findViewById(R.id.layout_contentitem_container);
        // Holds the loading and error panels that the tasks toggle; the error panel retries on
        // click.
        FrameLayout loadView = (FrameLayout) mLayoutInflater.inflate(R.layout.layout_load, null);
        mLoadingView = (LinearLayout) loadView.findViewById(R.id.page_load_ing);
        mLoadErrView = (LinearLayout) loadView.findViewById(R.id.page_load_err);
        mLoadErrView.setOnClickListener(this);

        // 用于内容视图控件
        mPtrfGridView =
                (PullToRefreshAdapterViewBase<GridView>) mLayoutInflater.inflate(
                        R.layout.fragment_images, null);
        // Pulling the grid calls onRefresh below.
        mPtrfGridView.setOnRefreshListener(this);

        mViewGroup.addView(mPtrfGridView);
        mViewGroup.addView(loadView);
    }

    private void setListener() {
        // Each call builds a new adapter pair over the current mPrograms and replaces the grid's
        // adapter.
        if (mPrograms != null) {
            mAdapter = new ChanelItemGridViewAdapter();
            mGridViewAdapter = new PendingAdapter(getActivity(), mAdapter, R.layout.pb_loading);
            mPtrfGridView.getRefreshableView().setAdapter(mGridViewAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_refresh_id:
                // The home button is handed to the host's listener, provided by the base class.
                mFragmentActionListener.clickAction(
                        ACTION_FRAGMENT_BOTTOM_HOMEPAGE, null);
                break;
            case R.id.page_load_err:
                L.d(TAG, "重新加载新闻");
                // A retry starts only while the error panel is shown.
                if (mLoadErrView.getVisibility() == View.VISIBLE) {
                    new LoadNewsItemTask(LoadNewsItemTask.TASK_TYPE_UPDATE).execute(mChanel);
                }
                break;

            default:
                break;
        }
    }

    /**
     * No new adapter is needed: mAdapter's notifyDataSetChanged re-reads mPrograms.list, so the
     * swapped module shows at once.
     */
    private void refreshAfterData(ModuleNew module) {
        mPrograms = module;
        mFooterData = mPrograms.more;
        if (mGridViewAdapter == null) {
            setListener();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        isRunning = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Ends the pull indicator one second after an update. TimerTask runs on the Timer's own
     * thread, so the call is posted back to the UI thread, and a detached fragment (null activity)
     * is skipped.
     */
    private void showUpdateDelay() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Activity activity = getSherlockActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Call onRefreshComplete when the list has been refreshed.
                            if (mPtrfGridView != null) {
                                mPtrfGridView.onRefreshComplete();
                            }
                        }
                    });
                }
            }
        }, 1000l);
    }

    @Override
    public void onRefresh() {
        L.d(TAG, "onRefresh");
        // Formats the current time as an abbreviated date and time for the pull header.
        String label =
                DateUtils.formatDateTime(getActivity().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mPtrfGridView.setLastUpdatedLabel(label);
        // 开始从网络当中获取数据
        // Do work to refresh the list here.
        new LoadNewsItemTask(LoadNewsItemTask.TASK_TYPE_UPDATE).execute(mChanel);
    }

    /**
     * Reads mPrograms.list by reference, so pages appended to that list show after a notify.
     */
    private class ChanelItemGridViewAdapter extends BaseAdapter {

        private List<NewsInfo> mList = null;
        ImageWorker mImageWorker = null;

        private Drawable mDrawable = null;

        public ChanelItemGridViewAdapter() {
            init();
        }

        private void init() {
            if (mPrograms != null) {
                mList = mPrograms.list;
            }
            mImageWorker = MaxTApplication.getInstance().getImageWorker();

            // Placeholder set when an image load ends with no bitmap.
            mDrawable = getResources().getDrawable(R.drawable.img_default_v);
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
        public View getView(int position, View convertView, ViewGroup parent) {

            if (mList == null || mList.size() < 1) {
                return null;
            }
            final NewsInfo mNewsInfo = mList.get(position);

            if (mNewsInfo == null) {
                return convertView;
            }

            // Built per bind and captured by the click listener below, so each cell opens its own
            // item.
            final ImagePros imagePros = mNewsInfo.convert2ImagePros();
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView =
                        (RelativeLayout) mLayoutInflater.inflate(
                                R.layout.layout_content_chanelitem_gridview_item, null);
                mViewHolder.mImageView =
                        (ImageView) convertView.findViewById(R.id.image_chanelitem_media_background_id);
                mViewHolder.mForeImageView =
                        (ImageView) convertView.findViewById(R.id.image_chanelitem_media_foreground_id);
                mViewHolder.mTitle =
                        (TextView) convertView.findViewById(R.id.text_chanelitem_media_detail_id);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // A fresh listener on every bind, so a recycled cell never keeps the click target of
            // an earlier item.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 3: image module, 1: video module
                    if (MODULE_TYPE_ID_IMAGE == moduleType) {
                        ImagesDetailsActivity.launch(getActivity(), imagePros);
                    } else if (MODULE_TYPE_ID_VIDEO == moduleType) {
                        // Off Wi-Fi, the user confirms in a dialog before the video info is
                        // fetched.
                        if (!NetworkUtil.isUsingWIFI(getActivity())) { // 2g,3g网络上
                            showFailDialog(mNewsInfo);

                        } else {
                            new LoadVediosTask().execute(mNewsInfo);
                        }
                    }
                }
            });

            mViewHolder.module = moduleType;// 模块类型
            mViewHolder.mTitle.setText(imagePros.title);
            // The foreground overlay is shown for video items.
            if (MODULE_TYPE_ID_VIDEO == moduleType) {
                mViewHolder.mForeImageView.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mNewsInfo.pic)) {
                L.d(TAG, "pic url is null or empty");
            } else {
                final ViewHolder holder = mViewHolder;
                mImageWorker.loadImage(mNewsInfo.pic, mViewHolder.mImageView, null,
                        new ImageWorker.OnBitmapWorkerListener() {
                            @Override
                            public void onLoadBitmapStarted() {
                            }

                            @Override
                            public void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView) {
                                // Only a failed load (null bitmap) sets the placeholder, on the
                                // holder captured at bind time.
                                if (bitmap == null) {
                                    holder.mImageView.setImageDrawable(mDrawable);
                                }
                            }
                        });
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView mImageView;
            ImageView mForeImageView;
            TextView mTitle;
            int module;// 模块类型
        }

        /**
         * Picks up a replaced mPrograms before notifying; a null mPrograms here would throw.
         */
        @Override
        public void notifyDataSetChanged() {
            mList = mPrograms.list;
            super.notifyDataSetChanged();
        }

        /**
         * The positive button starts the same fetch as the Wi-Fi path; the negative button only
         * closes the dialog.
         */
        private void showFailDialog(final NewsInfo mNewsInfo) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.prompt);
            builder.setMessage(R.string.net_prompt);
            builder.setPositiveButton(R.string.net_continue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    new LoadVediosTask().execute(mNewsInfo);
                }
            });

            builder.setNegativeButton(R.string.net_cancle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }

    }

    /**
     * TASK_TYPE_LOAD shows the loading panel and calls loadNewsItem; TASK_TYPE_UPDATE calls
     * reloadNewsItem and ends the pull indicator through showUpdateDelay.
     */
    private class LoadNewsItemTask extends AsyncTaskEx<ChanelItem, Void, ModuleNew> {

        private static final String TAG = "ContentChanelItemNewsFragment--LoadNewsItemTask";

        public static final int TASK_TYPE_LOAD = 0x101;
        public static final int TASK_TYPE_UPDATE = 0x102;

        /**
         * Kept so a successful load can chain an update run for the same channel.
         */
        ChanelItem mNav = null;

        private String mUrl = null;

        private int type = TASK_TYPE_LOAD;

        public LoadNewsItemTask(int type) {
            super();
            this.type = type;
        }

        @Override
        protected void onPreExecute() {

            // Each run first hides the error panel; onPostExecute shows it again on failure.
            mLoadErrView.setVisibility(View.GONE);
            switch (type) {
                case TASK_TYPE_LOAD:
                    mLoadingView.setVisibility(View.VISIBLE);
                    break;
                case TASK_TYPE_UPDATE:

                    break;
                default:
                    break;
            }

        }

        @Override
        protected ModuleNew doInBackground(ChanelItem... nav) {
            ModuleNew mModule = null;
            // Only the first argument is used.
            mNav = nav[0];
            if (mNav == null) {
                L.w(TAG, "Nav is err. ");
                return mModule;
            }
            mUrl = nav[0].url;
            if (mUrl == null || TextUtils.isEmpty(mUrl)) {
                L.w(TAG, "url is err. ");
                return mModule;
            }
            L.i(TAG, mUrl);
            switch (type) {
                case TASK_TYPE_LOAD:
                    L.d(TAG, "load news item.");
                    mModule = application.loadNewsItem(mUrl);
                    break;
                case TASK_TYPE_UPDATE:
                    L.d(TAG, "reload news item.");
                    mModule = application.reloadNewsItem(mUrl);
                    break;
                default:
                    break;
            }
            return mModule;
        }

        @Override
        protected void onPostExecute(ModuleNew program) {
            L.i(TAG, program);
            switch (type) {
                case TASK_TYPE_LOAD:
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case TASK_TYPE_UPDATE:
                    showUpdateDelay();

                    break;
                default:
                    break;
            }

            // Outcomes: a result flagged as new is cached, then a load run displays it and chains
            // an update, while an update run swaps it in; an unflagged result only toasts; a null
            // result shows the error panel or a toast.
            if (program != null) {
                if (program.flag) { // 数据更新
                    // The cache key is the url this run fetched, so initData finds it on the next
                    // visit to the channel.
                    cacheData.put(mUrl, program);
                    if (TASK_TYPE_LOAD == type) {
                        mPrograms = program;
                        mFooterData = mPrograms.more;
                        setListener();
                        // For example, the first visit gets loadNewsItem's result on screen, then
                        // this update asks reloadNewsItem for fresher data and swaps it in through
                        // refreshAfterData.
                        new LoadNewsItemTask(TASK_TYPE_UPDATE).execute(mNav);
                    } else {
                        refreshAfterData(program);
                        if (ContentChanelItemMediaFragment.isRunning) {
                            ToastUtil.showShortTimeMsg(R.string.msg_toast_curmsgisnew);
                        }
                    }
                } else { // 数据未更新
                    // On a load run this branch leaves mPrograms null, so nothing is displayed.
                    L.d(TAG, "Current news is newest.");
                    if (ContentChanelItemMediaFragment.isRunning) {
                        ToastUtil.showShortTimeMsg(R.string.msg_toast_curmsgisnew);
                    }
                }
            } else {
                L.w(TAG, "Get Data Err");

                if (TASK_TYPE_UPDATE == type) {
                    // A failed update keeps whatever is already shown and shows the error panel
                    // only if nothing has ever been shown.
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
     * EndlessAdapter calls cacheInBackground off the UI thread when its pending row is reached,
     * then appendCachedData on the UI thread; the boolean returned decides whether the pending row
     * stays.
     */
    private class PendingAdapter extends EndlessAdapter {
        /**
         * Carries the fetched page from cacheInBackground to appendCachedData and is cleared once
         * appended.
         */
        private MoreNewsInfo mMoreNewsInfo = null;

        private ListAdapter wrapped = null;

        public PendingAdapter(Context context, ListAdapter wrapped, int pendingResource) {
            super(context, wrapped, pendingResource);
            this.wrapped = wrapped;
        }

        @Override
        protected void appendCachedData() {

            // A failed page fetch toasts only when the footer claims more data exists and the
            // fragment is still attached.
            if (mMoreNewsInfo == null) {
                if (getActivity() != null && mFooterData != null && mFooterData.flag) {
                    ToastUtil.showShortTimeMsg(getString(
                            R.string.error_can_not_fetcher_more_data, mChanel.name));
                }
            } else {
                if (mMoreNewsInfo.flag) {
                    // The page is appended to the list mAdapter already reads, and its "more"
                    // replaces the module's.
                    mPrograms.list.addAll(mMoreNewsInfo.list);
                    mPrograms.more = mMoreNewsInfo.more;
                    mAdapter.notifyDataSetChanged();
                    // Copies the new mPrograms.more into mFooterData, so the next fetch uses the
                    // next page's url and flag.
                    refreshAfterData(mPrograms);
                    mMoreNewsInfo = null;
                }
            }

        }

        @Override
        protected boolean cacheInBackground() {
            boolean hasMore = false;

            // With no footer, or an empty footer url, false is returned and the pending row goes
            // away.
            if (mFooterData != null) {
                String url = mFooterData.url;
                L.i(TAG, "FooterData is =>>" + mFooterData);
                L.i(TAG, "FooterData mMoreNewsInfo url =>>" + url);
                if (!TextUtils.isEmpty(url)) {
                    mMoreNewsInfo = JsonFetcher.fetcherMoreNewsInfo(url);
                    // The result tells EndlessAdapter whether to keep its pending row. It is read
                    // from the footer flag as it was before this page was appended, and it is
                    // false whenever JsonFetcher reports offline, the url is empty or the page
                    // could not be fetched.
                    hasMore = (mMoreNewsInfo != null && !JsonFetcher.isOfflined && mFooterData.flag) ? true : false;
                }
            }
            return hasMore;
        }

    }

    /**
     * Fetches the playable media for one video item while the loading panel is shown, then opens
     * the choice dialog.
     */
    private class LoadVediosTask extends AsyncTaskEx<NewsInfo, Void, MediaInfo> {

        private NewsInfo mNewsInfo = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingView.setVisibility(View.VISIBLE);
        }

        @Override
        protected MediaInfo doInBackground(NewsInfo... nav) {
            MediaInfo mMediaInfo = null;
            // Kept in a field; only the first argument is read.
            mNewsInfo = nav[0];
            if (mNewsInfo == null) {
                L.w(TAG, "Nav is err. ");
                return mMediaInfo;
            }
            String mUrl = mNewsInfo.url;
            L.i(TAG, mUrl);
            if (mUrl == null || "".equals(mUrl)) {
                L.w(TAG, "url is err. ");
                return mMediaInfo;
            }

            // The network call uses the item's own url, checked as non-empty above.
            mMediaInfo = JsonFetcher.fetcherMedia(mNewsInfo.url);

            return mMediaInfo;
        }

        @Override
        protected void onPostExecute(MediaInfo program) {
            L.i(TAG, program);

            // The loading panel is hidden whether or not the fetch succeeded.
            mLoadingView.setVisibility(View.INVISIBLE);

            if (program != null) {
                if (program.flag) { // 数据更新
                    // 视频选择对话框;用户已离开(或界面已保存状态)时不再弹出
                    VideoChoiceDialogFragment dialogFragment =
                            VideoChoiceDialogFragment.instance(program.content.convert2VideoProsBase());
                    if (isResumed())
                        dialogFragment.show(getFragmentManager(), program.content.title);
                } else { // 数据未更新
                    // An unflagged result opens no dialog and only toasts.
                    ToastUtil.showLongTimeMsg(R.string.msg_toast_curmsgisnew);
                }
            } else {
                // A null result means the fetch failed or the item had no url.
                ToastUtil.showLongTimeMsg(R.string.msg_toast_getdataerr);
                L.w(TAG, "Get Data Err");
            }
        }
    }
}
