/*
 * Loads the user's channel list from the server and shows it in a drag-and-drop list with a
 * subscribe toggle on each row, posting subscription changes back. onActivityCreated starts a
 * fetch task whose result replaces mChanelItemList and rebuilds the adapter and drop listener.
 * Dragging a row reorders that shared list and posts every selected channel in the new order.
 * Tapping a toggle posts the selection with that row flipped. A successful post updates local
 * state and notifies the home page fragment, and every post ends by redrawing the list.
 */
package com.elvedex.ycwb.ui.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.n.Chanel;
import com.elvedex.ycwb.io.model.n.ChanelItem;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.ui.widget.TouchListView;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentChanelCenterFragment extends BaseMainContentSherlockFragment {

  private static final String TAG = "ContentChanelCenterFragment";

  private TextView mTitleText = null;

  private FrameLayout mLayout = null;

  private TouchListView mListView = null;

  private ProgressBar mLoadingView = null;

  private LayoutInflater mLayoutInflater = null;

  private List<ChanelItem> mChanelItemList = null;

  private ChanelListViewAdapter mChanelListViewAdapter = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    mLayoutInflater = inflater;
    mLayout = (FrameLayout) mLayoutInflater.inflate(R.layout.layout_content_chanelcenter, null);
    // Views are looked up right after inflation, so initData can set the title as soon as
    // onActivityCreated runs.
    buildViews();
    return mLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initData();
    // mChanelItemList is still null at this point, so the first adapter is empty; the fetch task
    // calls setListener again with the loaded list.
    setListener();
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
    mLoadingView = (ProgressBar) mLayout.findViewById(R.id.pb_loading);
    mTitleText = (TextView) mLayout.findViewById(R.id.text_title_id);
    mListView = (TouchListView) mLayout.findViewById(R.id.listview_id);
  }

  private void initData() {
    mTitleText.setText(R.string.title_activity_chanelcenter);
    new ChanelCenterGetChanelAsyncTask()
        .execute("http://wap.news.example/app/user/channel/centre.do?tstag=t");
  }

  /**
   * Redraws from mChanelItemList through whichever adapter the latest setListener call created.
   */
  private void refreshAfterData() {
    mChanelListViewAdapter.notifyDataSetChanged();
  }

  private void setListener() {

    // Each call builds a new adapter over the current list reference and replaces both the adapter
    // and the drop listener on the list view.
    mChanelListViewAdapter = new ChanelListViewAdapter(mChanelItemList);
    mListView.setAdapter(mChanelListViewAdapter);
    mListView.setDropListener(new TouchListView.DropListener() {
      public void drop(int from, int to) {
        // Worked move: with [A,B,C], dropping from 0 to 2 removes A, giving [B,C], then inserts it
        // at index 2, giving [B,C,A]. Removal is by object, not by index.
        ChanelItem item = (ChanelItem) mChanelListViewAdapter.getItem(from);
        L.i(TAG, item);
        mChanelItemList.remove(item);
        mChanelItemList.add(to, item);
        mChanelListViewAdapter.notifyDataSetChanged();
        L.d(TAG, "from->" + from + "  ,  to->" + to);
        new ChanelCenterRSSAsyncTask().execute(-1);// -1：按当前顺序提交全部订阅
      }
    });

  }

  private class ChanelCenterGetChanelAsyncTask extends AsyncTask<String, Void, List<ChanelItem>> {

    public ChanelCenterGetChanelAsyncTask() {
      super();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<ChanelItem> doInBackground(String... params) {
      List<ChanelItem> list = null;
      if (params == null)
        return list;
      String url = params[0];
      // Runs off the UI thread. A null Chanel from the fetcher leaves list null, which
      // onPostExecute reports as a failure.
      Chanel mChanel = JsonFetcher.fetcherChanels(url, PhoneInfo.getUserInfoParams(getActivity()));
      if (mChanel != null) {
        list = mChanel.nav;
      }
      return list;
    }

    @Override
    protected void onPostExecute(List<ChanelItem> result) {
      super.onPostExecute(result);
      mLoadingView.setVisibility(View.INVISIBLE);

      if (result == null) {
        ToastUtil.showShortTimeMsg("获取数据失败");
        return;
      }
      L.i(TAG, result);
      // The loaded list becomes the shared list that the adapter, the drop listener and the
      // subscribe task all read and change.
      mChanelItemList = result;
      setListener();// 初始化监听器

    }
  }

  private class ChanelListViewAdapter extends BaseAdapter {

    private static final String TAG = "ChanelListViewAdapter";
    private List<ChanelItem> mList = null;
    private ImageWorker mImageWorker = null;

    public ChanelListViewAdapter(List<ChanelItem> mList) {
      super();
      this.mList = mList;
      initData();
    }

    private void initData() {
      if (mList == null) {
        L.w(TAG, "List<Nav> is null");
      }
      // The image worker comes from the application instance rather than being created for each
      // adapter.
      mImageWorker = MaxTApplication.getInstance().getImageWorker();
    }

    @Override
    public int getCount() {
      return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
      return mList == null ? null : mList.get(position);

    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = null;
      final ChanelItem mChanelItem = mList.get(position);
      if (mChanelItem == null) {
        L.w(TAG, "Nav is null.");
        return view;
      }
      ViewHolder mViewHolder;
      if (convertView == null) {
        mViewHolder = new ViewHolder();
        convertView =
            (FrameLayout) mLayoutInflater.inflate(R.layout.layout_chanelcenter_item, null);
        mViewHolder.mImage = (ImageView) convertView.findViewById(R.id.image_chanelpic_id);
        mViewHolder.mTitle = (TextView) convertView.findViewById(R.id.text_chaneltitle_id);
        mViewHolder.mDesprition = (TextView) convertView.findViewById(R.id.text_chaneldes_id);
        mViewHolder.mBtn = (ToggleButton) convertView.findViewById(R.id.btn_chanelcenter_id);
        convertView.setTag(mViewHolder);
      }
      else {
        mViewHolder = (ViewHolder) convertView.getTag();
      }

      view = convertView;

      mViewHolder.mTitle.setText(mChanelItem.name);
      mViewHolder.mDesprition.setText(mChanelItem.introduction);
      // The toggle shows the stored select flag. Because refreshAfterData runs after every post, a
      // toggle the user flipped is set back to the stored value if the request fails.
      mViewHolder.mBtn.setChecked(mChanelItem.select);
      if (!TextUtils.isEmpty(mChanelItem.icon)) {
        final ViewHolder holder = mViewHolder;
        mImageWorker.loadImage(mChanelItem.icon, mViewHolder.mImage, null,
            new ImageWorker.OnBitmapWorkerListener() {
              @Override
              public void onLoadBitmapStarted() {
              }

              @Override
              public void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView) {
                // Only a null bitmap is handled here, by falling back to the default channel icon.
                if (bitmap == null) {
                  holder.mImage.setImageDrawable(MaxTApplication.getInstance().getResources()
                      .getDrawable(R.drawable.ico_center_default));
                }
              }
            });
      }
      // Set on every getView call so that a recycled row posts the position it now shows, not the
      // one it was created for.
      mViewHolder.mBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          L.d(TAG, "处理订阅功能");
          new ChanelCenterRSSAsyncTask().execute(position);
        }
      });

      return view;
    }

    class ViewHolder {
      ImageView mImage;
      TextView mTitle;
      TextView mDesprition;
      ToggleButton mBtn;
    }
  }

  private class ChanelCenterRSSAsyncTask extends AsyncTask<Integer, Void, JSONObject> {

    private ChanelItem mChanelItem = null;
    /**
     * -1 means a full reorder submit; any other value is the index of the toggled row in
     * mChanelItemList.
     */
    private int tag = 0;
    /** The toggled row's state this request sends: true subscribes it, false unsubscribes it. */
    private boolean mSelect = false;

    public ChanelCenterRSSAsyncTask() {
      super();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Integer... params) {
      JSONObject jsonResult = null;
      if (params == null) {
        L.w(TAG, "params is null.");
        return jsonResult;
      }
      tag = params[0];
      // Builds id:module pairs, each followed by a comma; the last comma is removed afterwards.
      StringBuilder sb = new StringBuilder();
      if (-1 == tag) {
        for (ChanelItem item : mChanelItemList) {
          if (item.select) {
            sb.append(item.id).append(":").append(item.module).append(",");
          }
        }
      }
      else {
        mChanelItem = mChanelItemList.get(tag);
        if (mChanelItem == null) {
          L.w(TAG, "mNav is null");
          return null;
        }
        // Other selected rows keep list order, and the toggled row goes last only if it will
        // become selected. Example: with A (id 3, module 1, selected) and B (id 5, module 2,
        // unselected), toggling B sends 3:1,5:2; toggling A sends an empty string.
        for (ChanelItem item : mChanelItemList) {
          if (item == mChanelItem) {
            continue;
          }
          if (item.select) {
            sb.append(item.id).append(":").append(item.module).append(",");
          }
        }
        mSelect = !mChanelItem.select;
        if (mSelect) {
          sb.append(mChanelItem.id).append(":").append(mChanelItem.module).append(",");
        }
      }
      // With no selected channel, sb stays empty and an empty nav value is sent.
      if (sb.length() > 0) {
        sb.deleteCharAt(sb.length() - 1);
      }
      Map<String, String> param = new HashMap<String, String>();
      JSONObject jsonObject = new JSONObject();
      try {
        int userid = HomePageActivity.userid;
        L.i(TAG, "userid =>>" + userid);
        jsonObject.put("nav", sb.toString());
        param.put("nav", sb.toString());
        // A userid of -1 is sent as a null value.
        param.put("userid", (-1 != userid ? userid + "" : null));
        L.i(TAG, "频道订阅处理 =>>" + param);

        // A null response leaves jsonResult null, and a body that is not JSON is caught below, so
        // onPostExecute receives null in both cases.
        String response =
            HttpFetcher.executePost("http://wap.news.example/app/user/updchannel.do?tstag=t", param);

        if (response != null) {
          jsonResult = new JSONObject(response);
          L.i(TAG, jsonObject);
        }
      } catch (JSONException e) {
        L.e(TAG, "JSONException", e);
      }
      return jsonResult;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
      super.onPostExecute(result);
      try {
        // A missing flag key makes getBoolean throw; that is caught below, and the list is still
        // redrawn.
        if (result != null && result.getBoolean("flag")) {
          if (-1 != tag) {
            // Set to what this request sent, not flipped: two quick taps send the same set twice.
            mChanelItem.select = mSelect;
          }
          ContentHomePageFragment.chanelChanged();// 拖动和订阅操作时调动
        }
        else {
          if (-1 != tag) {
            // mSelect tells which action failed: false means the unsubscribe failed, true means
            // the subscribe failed.
            if (!mSelect) {
              ToastUtil.showShortTimeMsg(R.string.msg_toast_ursserr);
            }
            else {
              ToastUtil.showShortTimeMsg(R.string.msg_toast_rsserr);
            }
          }
          else {
            // A failed reorder submit shows a general error, and the local list stays in the
            // dragged order.
            ToastUtil.showShortTimeMsg(R.string.msg_toast_err);
          }
        }

      } catch (JSONException e) {
        L.e(TAG, "JSONException", e);
      }

      // Runs after success and failure alike, so every toggle is reset to its item's stored select
      // value.
      refreshAfterData();
    }

  }

}
