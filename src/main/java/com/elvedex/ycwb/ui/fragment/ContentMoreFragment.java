/*
 * Builds the settings list whose rows come from the more_settings array; a tap is dispatched by
 * position to open a second-level page through mFragmentActionListener, flip the broadcast
 * setting, clear caches, request an update or show the exit dialog. The broadcast flag lives in
 * mblPushStatus, loaded from the setting preferences and read by the adapter for the row matching
 * item_push_more. ClearCacheTask empties local image and file caches off the main thread, then
 * asks the server to clear the user's navigation. PushMessageTask posts a switch value and, on a
 * flagged reply, flips mblPushStatus.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.ui.fragment.dialog.ExitFragmentDialog;
import com.elvedex.ycwb.utils.FileCache;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 功能：更多首页面
 */
public class ContentMoreFragment extends BaseMainContentSherlockFragment
        implements AdapterView.OnItemClickListener {
    private final static String TAG = "ContentMoreFragment";
    private LinearLayout mLayout = null;
    private ListView mListView = null;
    private TextView mTitleTextView = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Mirrors the is_receive_broadcast preference; it stays true until initData reads the stored
     * value, which also defaults to true. The adapter and both toggle paths read and flip this
     * same field.
     */
    private boolean mblPushStatus = true;
    /**
     * Holds the most recently created second-level page; it is put in a bundle with
     * putSerializable, so its declared type has to be Serializable for this to compile.
     */
    private BaseSecondContentSherlockFragment mBaseSecondContentSherlockFragment = null;

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is discarded; only the layout inflated below is
        // shown.
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        mLayout = (LinearLayout) mLayoutInflater.inflate(
                R.layout.layout_listview_more_container, null);
        buildViews();
        return mLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The stored flag is loaded before the click listener is attached, so the first tap on the
        // push row flips the saved value rather than the field's default.
        initData();
        setOnClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void buildViews() {
        mTitleTextView = (TextView) mLayout.findViewById(R.id.text_title_id);
        mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleTextView.setText(R.string.text_more_title);
        mListView = (ListView) mLayout.findViewById(R.id.listview_more_id);
        // The adapter reads its rows from resources once, in its constructor; the list does not
        // change afterwards.
        mListView.setAdapter(new MoreListViewAdapter());
    }

    private void setOnClickListener() {
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        mblPushStatus = MaxTApplication.getInstance()
                .getSettingSharedPreferences()
                .getBoolean("is_receive_broadcast", true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions follow the order of entries in R.array.more_settings: 0 about, 1 push, 2 clear
        // cache, 3 update, 4 suggestion, 5 downloads, 6 exit; any other position does nothing.
        // Reordering the array without changing these cases sends taps to a different action.
        switch (position) {
            case 0:
                // 关于我们
                mBaseSecondContentSherlockFragment = new ContentAboutFragment();
                Bundle mBundle = new Bundle();
                // Each second-level page goes to the host under extra_data together with an action
                // code; the host decides how to switch to it.
                mBundle.putSerializable(
                        "extra_data",
                        mBaseSecondContentSherlockFragment);
                // 通知顶层主页面切换第二层Fragment
                mFragmentActionListener
                        .clickAction(
                                ACTION_FRAGMENT_CONTENT_MORE_ABOUT,
                                mBundle);
                break;
            case 1:
                // 推送
                // 改变状态
                mblPushStatus = !mblPushStatus;
                // The flipped value is saved with commit, synchronously on the main thread. The
                // tapped row's image is then set directly; getView draws from the same field, so a
                // redrawn row shows the same state.
                final SharedPreferences preferences = MaxTApplication
                        .getInstance().getSettingSharedPreferences();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("is_receive_broadcast",
                        mblPushStatus);
                editor.commit();
                ImageView mImage = (ImageView) view
                        .findViewById(R.id.btn_more_item_id);
                if (mblPushStatus) {
                    ToastUtil.showShortTimeMsg(R.string.toast_more_push_on);
                    mImage.setBackgroundResource(R.drawable.btn_more_on);
                } else {
                    ToastUtil.showShortTimeMsg(R.string.toast_more_push_off);
                    mImage.setBackgroundResource(R.drawable.btn_more_off);
                }
                break;
            case 2:
                // 清楚缓存
                new ClearCacheTask().execute((Void) null);
                break;
            case 3:
                // The update action carries no bundle.
                mFragmentActionListener.clickAction(
                        ACTION_FRAGMENT_CONTENT_MORE_UPDATE, null);
                break;
            case 4:
                // 意见反馈
                mBaseSecondContentSherlockFragment = new ContentSuggestFragment();
                mBundle = new Bundle();
                mBundle.putSerializable(
                        "extra_data",
                        mBaseSecondContentSherlockFragment);
                // 通知顶层主页面切换第二层Fragment
                mFragmentActionListener
                        .clickAction(
                                ACTION_FRAGMENT_CONTENT_MORE_SUGGEST,
                                mBundle);
                break;
            case 5:
                // 下载管理
                mBaseSecondContentSherlockFragment = new DownloadListFragment();
                mBundle = new Bundle();
                mBundle.putSerializable(
                        "extra_data",
                        mBaseSecondContentSherlockFragment);
                // 通知顶层主页面切换第二层Fragment
                mFragmentActionListener
                        .clickAction(
                                ACTION_FRAGMENT_CONTENT_MORE_DOWNLOAD,
                                mBundle);
                break;
            case 6:
                // 退出程序
                ExitFragmentDialog.instance().show(getFragmentManager(), "exit");
                break;
        }
    }

    private List<ItemBean> getItemList() {
        List<ItemBean> list = new ArrayList<ItemBean>();
        // Only the entry equal to item_push_more, ignoring case, gets the switch image; with five
        // entries where the second matches, the list holds five beans and only index 1 has
        // isShowImage true.
        String[] itemNames = getResources().getStringArray(R.array.more_settings);
        String itemName_push = getResources().getString(R.string.item_push_more);
        ItemBean mItemBean = null;
        for (String itemName : itemNames) {
            mItemBean = new ItemBean(itemName);
            if (itemName_push.equalsIgnoreCase(itemName)) {
                mItemBean.setShowImage(true);
            }
            L.i(TAG, mItemBean.toString());
            list.add(mItemBean);
        }
        return list;
    }

    private class ClearCacheTask extends AsyncTaskEx<Void, Void, Boolean> {
        /**
         * The dialog is built when the task is constructed, so the fragment must be attached to an
         * activity at that moment.
         */
        ProgressDialog mProgressDialog = new ProgressDialog(getActivity());

        public ClearCacheTask() {
            mProgressDialog.setTitle(R.string.tip);
            mProgressDialog.setMessage("正在清理缓存,请稍候...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The local image and file caches are cleared before the network call, so they are
            // emptied even when the server step fails.
            clearCache();
            // The user id is read from a static field of HomePageActivity and appended as it is.
            String url = "http://wap.news.example/app//user/clear.do?tstag=t&userid=" + HomePageActivity.userid;
            L.i(TAG, "ClearCache url is =>>" + url);
            String result = HttpFetcher.executeGet(url);
            if (result == null)
                return false;
            JSONTokener tokener = new JSONTokener(result);
            try {
                // Success only requires that the reply starts with a well-formed JSON value; its
                // content is not examined, and a null reply or a parse error both give false.
                tokener.nextValue();
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // ContentHomePageFragment.chanelChanged runs only when the server step succeeded; on
            // false the toast still reports the local clear as done, matching the order in
            // doInBackground.
            if (result) {
                ToastUtil.showShortTimeMsg("清除缓存完成,并恢复默认导航.");
                ContentHomePageFragment.chanelChanged();
            } else {
                ToastUtil.showShortTimeMsg("清除缓存成功,清除自定义导航失败.");
            }
        }

        private void clearCache() {
            MaxTApplication.getInstance().getImageWorker().getImageCache()
                    .clearCaches();
            FileCache.clearCache();
        }
    }

    private class MoreListViewAdapter extends BaseAdapter {
        private List<ItemBean> mItemlist = null;

        public MoreListViewAdapter() {
            mItemlist = getItemList();
        }

        @Override
        public int getCount() {
            return mItemlist.size();
        }

        /**
         * getItem returns null and every id is 0; onItemClick works from the position alone.
         */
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
            ItemBean mItemBean = mItemlist.get(position);
            if (mItemBean == null) {
                L.w(TAG, "mItemBean is null");
                return null;
            }
            // Rows are recycled, so the image is hidden on every call and shown again only for the
            // push row; otherwise a reused push row would keep its switch on another item.
            if (convertView == null) {
                convertView = (LinearLayout) mLayoutInflater.inflate(
                        R.layout.layout_more_item, null);
            }
            TextView mTextView = (TextView) convertView
                    .findViewById(R.id.text_more_item_id);
            ImageView mImageView = (ImageView) convertView
                    .findViewById(R.id.btn_more_item_id);
            mImageView.setVisibility(View.GONE);
            mTextView.setText(mItemBean.getItemName());
            if (mItemBean.isShowImage()) {
                mImageView.setVisibility(View.VISIBLE);
                // The switch reflects mblPushStatus at drawing time: the on drawable when true,
                // off when false.
                if (mblPushStatus) {
                    mImageView.setBackgroundResource(R.drawable.btn_more_on);
                } else {
                    mImageView.setBackgroundResource(R.drawable.btn_more_off);
                }
            }
            return convertView;
        }
    }

    private class ItemBean {
        String itemName = "";
        boolean isShowImage = false;

        public ItemBean(String itemName) {
            this.itemName = itemName;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public boolean isShowImage() {
            return isShowImage;
        }

        public void setShowImage(boolean isShowImage) {
            this.isShowImage = isShowImage;
        }

        @Override
        public String toString() {
            return "itemName " + itemName + " isShowImage " + isShowImage;
        }
    }

    /**
     * Posts sw chosen from the type it was built with; on a reply whose flag is true it flips
     * mblPushStatus and stores it under push_switch, a key separate from is_receive_broadcast.
     */
    private class PushMessageTask extends AsyncTaskEx<Void, Void, JSONObject> {
        private List<Chanel> mNav = null;
        private View v = null;
        private ImageView mImage = null;
        private int type = -1;

        public PushMessageTask(View v, int type) {
            this.v = v;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            // Only ACTION_PUSH_SWITCH_OFF sends sw=2; every other type, including the default -1,
            // sends 1.
            int switchId = 1;
            if (ACTION_PUSH_SWITCH_ON == type) {
                switchId = 1;
            } else if (ACTION_PUSH_SWITCH_OFF == type) {
                switchId = 2;
            }
            JSONObject jsonResult = null;
            Map<String, String> param = new HashMap<String, String>();
            param.put("sw", switchId + "");
            String response;
            try {
                response = HttpFetcher.executePost(
                        "http://wap.news.example/app/androidbcaccept.do", param);
                if (response != null) {
                    L.i(TAG, response);
                    // A null response leaves the result null; a body that is not a JSON object is
                    // logged and also yields null.
                    jsonResult = new JSONObject(response);
                }
            } catch (JSONException e) {
                L.e(TAG, e.getMessage());
            }
            return jsonResult;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            SharedPreferences mSharedPreferences = MaxTApplication
                    .getInstance().getSettingSharedPreferences();
            try {
                // getBoolean throws when flag is missing or not a boolean, and the catch below
                // then skips both toasts. The preference is written only when the preferences
                // object is non-null, but the toast and image change either way.
                if (result != null && result.getBoolean("flag")) {
                    if (mSharedPreferences != null) {
                        mblPushStatus = !mblPushStatus;
                        mSharedPreferences
                                .edit()
                                .putBoolean("push_switch", mblPushStatus)
                                .commit();
                    }
                    ToastUtil.showShortTimeMsg("消息推送开启成功");
                    // v must be the row view holding btn_more_item_id; it is looked up only now,
                    // after the request finishes.
                    mImage = (ImageView) v.findViewById(R.id.btn_more_item_id);
                    mImage.setBackgroundResource(R.drawable.btn_more_off);
                } else {
                    ToastUtil.showShortTimeMsg("消息推送开启失败,请重试");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
