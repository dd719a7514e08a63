/*
 * Base for fragments that show one channel's item list inside a pull-to-refresh view; subclasses
 * supply the fetch, the adapter, the list view and the click handling. The channel comes in
 * through the arguments and is read in onActivityCreated. Its url drives LoadContentListTask,
 * which checks a static LRU cache shared by every subclass before it fetches. Pull-to-refresh
 * instead runs ResetDataTask, which always fetches and swaps the new rows into the module already
 * shown. Only modules with flag true are cached by url, so two fragments loading the same url from
 * the cache get the same Module object.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.List;

public abstract class ContentListFragment<T> extends SherlockFragment
        implements IRefreshAbility, AdapterView.OnItemClickListener {

    protected final String TAG = getClass().getSimpleName();

    protected static final String EXTRA_NAV = "extra_nav";

    protected PullToRefreshAdapterViewBase<?> mContentListView;
    /**
     * The module currently shown; it is null until the first successful load, and its
     * programs.pros list is what item clicks index into.
     */
    protected com.elvedex.ycwb.io.model.Module<T> mModule;
    protected Chanel mNav;
    /** 缓存已加载的页面 **/
    private static LruCache<String, com.elvedex.ycwb.io.model.Module<?>> mCacheContentList = new LruCache<String, com.elvedex.ycwb.io.model.Module<?>>(10);

    /** 专用于{@code ContentListFragment}的extra传递 **/
    protected static void putURLToArguments(ContentListFragment<?> f, Chanel nav) {
        // onActivityCreated reads the channel back under EXTRA_NAV, so every subclass instance
        // must pass through here before it is shown; setArguments has to run before the fragment
        // is attached.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_NAV, nav);
        f.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The progress bar is looked up here, before onActivityCreated starts the first load,
        // because LoadContentListTask.onPreExecute shows it.
        View view = inflater.inflate(R.layout.fragment_loading_content_list,
                null);

        ViewGroup contentView = (ViewGroup) view
                .findViewById(R.id.layout_loading_content);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);

        // 创建相关的ListView
        mContentListView = ensureListView(inflater);
        // 事件点击监听
        ((AbsListView) mContentListView.getRefreshableView())
                .setOnItemClickListener(this);

        // refresh
        mContentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            // Stamps the pull header with the current date and time, then refetches past the
            // cache.
            @Override
            public void onRefresh() {
                // Update the LastUpdatedLabel
                mContentListView.setLastUpdatedLabel(DateUtils
                        .formatDateTime(
                                getActivity().getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL));
                // 刷新
                new ResetDataTask().execute(mNav.url);
            }
        });

        contentView.addView(mContentListView);
        return view;
    }

    private ProgressBar pb_loading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNav = (Chanel) getArguments().getSerializable(EXTRA_NAV);  // 先从Bundle获取传递过来的参数
        new LoadContentListTask().execute(mNav.url);  // 开始加载对应的数据内容
    }

    /** 填充内容 **/
    protected void fillContentView(com.elvedex.ycwb.io.model.Module<T> module) {
        this.mModule = module;
        // Every fill builds a new adapter on this module; later refreshes go through
        // resetContentView and keep that adapter.
        mContentAdapter = this.buildListAdapter(mModule);
        ((AdapterView) mContentListView.getRefreshableView())
                .setAdapter(mContentAdapter);
    }

    /** 重置并且刷新数据 **/
    protected void resetContentView(com.elvedex.ycwb.io.model.Module<T> module) {
        // With nothing shown yet, a refresh acts like a first load. Otherwise mModule keeps its
        // identity: its pros list is emptied and refilled, more is copied, and the existing
        // adapter redraws. A null module leaves the rows as they are.
        if (mModule == null) {
            fillContentView(module);
        } else {
            if (module != null) {
                mModule.programs.pros.clear();
                mModule.programs.pros.addAll(module.programs.pros);
                mModule.more = module.more;
                mContentAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // For a ListView the position is shifted down by one, so a tap reported at position 3
        // reaches the subclass as index 2 of pros; other adapter views pass it unchanged.
        position = (mContentListView.getRefreshableView() instanceof ListView) ? position - 1
                : position;
        onContentListItemClick(mModule.programs.pros, position);
    }

    /** 创建内容列表项点击事件 **/
    protected abstract void onContentListItemClick(List<T> data, int position);

    @Override
    public void refresh() {
        // 刷新
        L.i(TAG, mNav.name + " refresh");
        // Unlike pull-to-refresh, this path goes through the cache, so a url already cached is
        // shown again without a fetch; mNav must already be set by onActivityCreated.
        new LoadContentListTask().execute(mNav.url);
    }

    /** 加载内容ListFragment **/
    protected class LoadContentListTask
            extends
            AsyncTaskEx<String, Void, com.elvedex.ycwb.io.model.Module<T>> {

        @Override
        protected void onPreExecute() {
            pb_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected com.elvedex.ycwb.io.model.Module<T> doInBackground(
                String... params) {
            com.elvedex.ycwb.io.model.Module<T> module = null;
            // The cache is static and keyed by url, holding at most 10 modules, with the least
            // recently used evicted first; a hit skips fetcherContentList.
            module = (com.elvedex.ycwb.io.model.Module<T>) mCacheContentList
                    .get(params[0]);
            if (module == null) {
                module = fetcherContentList(params[0]);
                // Null results and modules whose flag is false are not cached, so a failed fetch
                // is retried on the next load.
                if (module != null && module.flag)
                    mCacheContentList.put(params[0], module);
            }
            return module;
        }

        @Override
        protected void onPostExecute(com.elvedex.ycwb.io.model.Module<T> module) {
            pb_loading.setVisibility(View.INVISIBLE);
            // A flagged module is shown, an unflagged one shows its own msg, and null shows a
            // generic error; in both failure cases the current list stays.
            if (module != null) {
                L.i(TAG, module);
                if (module.flag) {
                    fillContentView(module);
                } else {
                    ToastUtil.showLongTimeMsg(module.msg);
                }
            } else {
                L
                        .e(TAG,
                                "fetcher content list failure ! please try again");
                ToastUtil.showLongTimeMsg(R.string.error_can_not_fetcher_data);
            }
        }
    }

    protected class ResetDataTask extends
            AsyncTask<String, Void, com.elvedex.ycwb.io.model.Module<T>> {

        @Override
        protected com.elvedex.ycwb.io.model.Module<T> doInBackground(
                String... params) {
            // Always fetches, ignoring the cache, and overwrites the cached entry only on success.
            com.elvedex.ycwb.io.model.Module<T> module = fetcherContentList(params[0]);
            if (module != null && module.flag)
                mCacheContentList.put(params[0], module);
            return module;
        }

        @Override
        protected void onPostExecute(com.elvedex.ycwb.io.model.Module<T> module) {
            // A module whose flag is false is a failure answer: the shown rows stay.
            if (module != null && module.flag) {
                L.i(TAG, module);
                resetContentView(module);
            } else {
                L
                        .e(TAG,
                                "fetcher content list failure ! please try again");
            }
            // Runs on every path, so the pull header is released even when the fetch fails.
            mContentListView.onRefreshComplete();
        }
    }

    /** 请求内容列表源数据 **/
    protected abstract com.elvedex.ycwb.io.model.Module<T> fetcherContentList(
            String url);

    /** 创建相关的list适配器 **/
    protected abstract BaseAdapter buildListAdapter(
            com.elvedex.ycwb.io.model.Module<T> module);

    /**
     * 确保mContentListView对象被实例化
     * <p>
     * <font color="red">建议:</font>请使用<code> new XXXXListView()</code>的创建方式
     *
     * @return 将实例对象返回至PullToRefreshAdapterViewBase
     */
    protected abstract PullToRefreshAdapterViewBase<?> ensureListView(
            LayoutInflater inflater);

    private BaseAdapter mContentAdapter;

    public static void putContentList2Cache(String url,
                                            com.elvedex.ycwb.io.model.Module<?> module) {
        // Stores without checking flag, so any caller can seed or replace the entry that a later
        // LoadContentListTask for that url returns.
        mCacheContentList.put(url, module);
    }

}
