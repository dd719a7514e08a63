/*
 * Shows one level of navigation channels loaded from the url in the arguments; tapping a channel
 * with children loads that sub-level in place, and tapping any other channel opens
 * SubContentActivity. LoadSubNavigationTask checks a static LRU cache shared by every instance
 * (also filled through putNavigation2Cache) before fetching, and records each result per url in
 * this instance's map. Before descending, the level on screen is pushed onto a stack, and rollback
 * pops it back to step up one level.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericListAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.ui.SubContentActivity;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class SubNavigationListFragment extends SherlockFragment implements
        AdapterView.OnItemClickListener {

    private static final String EXTRA_URL = "sub_navigation_url";

    private ProgressBar pb_loading;
    private ListView mSubNavigationListView;
    
    private static final String TAG = "SubNavigationListFragment";
    
    /**
     * Static, so it outlives the fragment and is shared by all instances; it holds up to 10 urls
     * and evicts the least recently used.
     */
    private static LruCache<String, Navigation> mCacheVisitedNavigation  = new LruCache<String, Navigation>(10);

    /**
     * Per-fragment map from url to level, checked in onItemClick so that a level already seen
     * skips the task.
     */
    protected HashMap<String,Navigation> mCacheSubNavigation = new HashMap<String,Navigation>();
    
    /**
     * Level currently shown; positions in onItemClick index its nav list.
     */
    private Navigation mSubNavigation;
    
    /**
     * Levels to return to, most recent on top, consumed by rollback.
     */
    private Stack<Navigation> mHistorySubNavigation = new Stack<Navigation>(); 
    
    public static SubNavigationListFragment instance(String url) {
        SubNavigationListFragment f = new SubNavigationListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_URL, url);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_navigation, null);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        mSubNavigationListView = (ListView) view.findViewById(R.id.sub_navigation_list);
        mSubNavigationListView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The url must be in the arguments, as instance puts it there.
        new LoadSubNavigationTask().execute(getArguments().getString(EXTRA_URL));
    }

    private class LoadSubNavigationTask extends
            AsyncTaskEx<String, Void, Navigation> {
        String url = null;

        protected void onPreExecute() {
            pb_loading.setVisibility(View.VISIBLE);
        }

        protected Navigation doInBackground(String... urls) {
            // The url is kept for onPostExecute, which records the result under it.
            url = urls[0];
            Navigation navigation = mCacheVisitedNavigation.get(urls[0]);
            if(navigation == null ){
                // Only non-null results are cached, so a failed fetch is tried again the next
                // time.
                navigation = JsonFetcher.fetcherSubNavigation(urls[0]);
                if(navigation!=null)
                    mCacheVisitedNavigation.put(urls[0], navigation);
            }
            return navigation;
        }

        protected void onPostExecute(Navigation result) {
            pb_loading.setVisibility(View.INVISIBLE);
            // Filling does nothing for a null result or a false flag, so the previous level stays
            // on screen.
            fillSubNavigationListView(result);
            if(result!=null){
                if(url!=null && url.length()>0){
                    mCacheSubNavigation.put(url, result);
                }
            }else{
                ToastUtil.showLongTimeMsg(R.string.error_can_not_fetcher_data);
            }
        }

    }

    private void fillSubNavigationListView(Navigation navigation) {
        if (navigation != null && navigation.flag) {
            mSubNavigation = navigation;
            SubNavigationListAdapter adapter = new SubNavigationListAdapter(navigation.nav);
            mSubNavigationListView.setAdapter(adapter);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Chanel nav = mSubNavigation.nav.get(position);
        if(nav.isHaveChild){
            // The current level is pushed before the child level is shown or fetched.
            mHistorySubNavigation.push(mSubNavigation);
            if(mCacheSubNavigation.containsKey(nav.url)){
                fillSubNavigationListView(mCacheSubNavigation.get(nav.url));
            }else{
                new LoadSubNavigationTask().execute(nav.url);
            }
        }else{
            launchSubContentActivity(getActivity(),nav);
        }
        L.i(TAG,nav);
    }
    
    /**
     * Passes the channel under "extra_nav", with its name and module, to SubContentActivity.
     */
    public static void launchSubContentActivity(Activity a, Chanel nav){
        Bundle b = new Bundle();
        b.putSerializable("extra_nav", nav);
        SubContentActivity.launch(a,nav.name,nav.module,b);
    }

    class SubNavigationListAdapter extends GenericListAdapter<Chanel> {
        private ImageWorker imageWorker = MaxTApplication.getInstance().getImageWorker();

        public SubNavigationListAdapter(List<Chanel> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Views are looked up once per inflated row and kept in the tag for reuse.
            if (convertView == null) {

                convertView = RelativeLayout.inflate(mContext, R.layout.sub_navigation_item, null);

                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_sub_navigation_icon);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_sub_navigation_name);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.textView.setText(mList.get(position).name);
            // An empty pic means no icon: the image is cleared so a recycled row keeps no old
            // icon, and the name is shown.
            if(!"".equals(mList.get(position).pic)){
                final ViewHolder holder = viewHolder;
                imageWorker.loadImage(mList.get(position).pic, viewHolder.imageView, null,new ImageWorker.OnBitmapWorkerListener() {
                    
                    @Override
                    public void onLoadBitmapStarted() {
                        // The name shows while the icon loads; it is hidden once a bitmap arrives
                        // and shown again, with the image cleared, if loading fails.
                        holder.textView.setVisibility(View.VISIBLE);
                    }
                    
                    @Override
                    public void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView) {
                        if(bitmap ==null){
                            holder.imageView.setImageBitmap(null);
                            holder.textView.setVisibility(View.VISIBLE);
                        }else{
                            holder.textView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }else{
                viewHolder.imageView.setImageBitmap(null);
                viewHolder.textView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView textView;

        }

    }
    
    public boolean rollback(){
        boolean result = false;
        // Returns false when there is no level to go back to; otherwise the previous level is
        // shown again.
        if(!mHistorySubNavigation.isEmpty() && mHistorySubNavigation.peek() != null){
            fillSubNavigationListView(mHistorySubNavigation.pop());
            result = true;
        }
        return result;
    }
    
    /**
     * Seeds the shared cache so that LoadSubNavigationTask skips the fetch for this url.
     */
    public static void putNavigation2Cache(String url,Navigation navigation){
        mCacheVisitedNavigation.put(url, navigation);
    }

}
