/*
 * Lists the two microblog accounts the app can bind and lets the user bind or unbind each one.
 * onResume rebuilds the list from WeiBoUtil, marking an entry bound when getOauth returns a value
 * for its type, then refreshes the adapter, whose notifyDataSetChanged re-reads the fragment's
 * current list. Tapping an unbound row starts binding through initWeiBo. Tapping a bound row opens
 * a confirmation dialog that targets this fragment and, on confirm, unbinds, rebuilds and redraws.
 * The back button pops the fragment back stack.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.WeiBoUtil;

import java.util.ArrayList;
import java.util.List;

public class ContentAcountFragment extends BaseSecondContentSherlockFragment implements
    OnClickListener, OnItemClickListener {

  /**
   * 默认序列号
   */
  private static final long serialVersionUID = -3821793534888552912L;

  private static final String TAG = "ContentAcountFragment";
  private LinearLayout mLayout = null;

  private LayoutInflater mLayoutInflater = null;

  private ImageButton mBackImgBtn = null;

  private TextView mTitleTextView = null;

  private ImageButton mHomeImgBtn = null;

  private ListView mListView = null;

  private AcountListAdapter mAdapter = null;

  private List<AcountBean> mList = null;

  /**
   * Assigned in initData, which onResume runs before any row is shown; the confirmation dialog
   * reaches it through its target fragment.
   */
  WeiBoUtil mWeiBoUtil = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    mLayoutInflater = inflater;
    mLayout =
        (LinearLayout) mLayoutInflater.inflate(R.layout.layout_content_more_acount_other, null);
    return mLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    buildViews();

    setOnClickListener();
  }

  @Override
  public void onResume() {
    L.e(TAG, "onResume");
    setShowMenu();
    // initData replaces mList with a new list object, so the adapter must be told; its
    // notifyDataSetChanged override copies the new mList reference before redrawing.
    initData();
    mAdapter.notifyDataSetChanged();
    super.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    mWeiBoUtil = WeiBoUtil.getInstance(getSherlockActivity());
    mList = new ArrayList<AcountBean>();
    AcountBean sinaBean = new AcountBean();
    sinaBean.iconId = R.drawable.ic_sina;
    sinaBean.name = "新浪微博";
    sinaBean.type = 1;
    // Status is 1 when an authorization is stored for type 1, otherwise 0; getView and onItemClick
    // both branch on this value.
    sinaBean.status =
        mWeiBoUtil.getOauth(1) == null ? 0 : 1;
    mList.add(sinaBean);
    AcountBean tencentBean = new AcountBean();
    tencentBean.iconId = R.drawable.ic_qq;
    tencentBean.name = "腾讯微博";
    tencentBean.type = 0;
    tencentBean.status =
        mWeiBoUtil.getOauth(0) == null ? 0 : 1;
    mList.add(tencentBean);
  }

  private void buildViews() {
    mTitleTextView = (TextView) mLayout.findViewById(R.id.text_title_id);
    mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
    mTitleTextView.setText("帐号绑定");
    mBackImgBtn = (ImageButton) mLayout.findViewById(R.id.imgbtn_back_id);
    mHomeImgBtn = (ImageButton) mLayout.findViewById(R.id.imgbtn_refresh_id);
    // INVISIBLE hides the refresh button but keeps its space in the title bar, so the title stays
    // centered.
    mHomeImgBtn.setVisibility(View.INVISIBLE);

    mListView = (ListView) mLayout.findViewById(R.id.lstview_acount_other);

    // mList is still null here because onActivityCreated runs before onResume, so the adapter
    // starts empty (getCount returns 0) until onResume fills it.
    mAdapter = new AcountListAdapter(mList);
    mListView.setAdapter(mAdapter);
  }

  private void setOnClickListener() {
    mBackImgBtn.setOnClickListener(this);
    mListView.setOnItemClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgbtn_back_id:
        getFragmentManager().popBackStack();
        break;

      default:
        break;
    }

  }

  class AcountListAdapter extends BaseAdapter {
    private List<AcountBean> list = null;

    public AcountListAdapter(List<AcountBean> list) {
      super();
      this.list = list;
    }

    @Override
    public int getCount() {
      return list == null ? 0 : list.size();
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
    public void notifyDataSetChanged() {
      // Re-reads the fragment's list, since initData assigns a new list object instead of changing
      // the old one.
      list = mList;
      super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      final AcountBean bean = list.get(position);
      View view = null;
      if (bean == null)
        return view;

      ViewHolder mViewHolder;
      // A recycled row reuses the views cached in its tag, which avoids findViewById on every
      // scroll; a new row inflates the item layout and stores its holder.
      if (convertView == null) {
        mViewHolder = new ViewHolder();
        convertView =
            mLayoutInflater.inflate(R.layout.layout_dialog_acount_item, null);
        mViewHolder.icon = (ImageView) convertView.findViewById(R.id.img_acount_icon);
        mViewHolder.name = (TextView) convertView.findViewById(R.id.text_acount_name);
        mViewHolder.status = (TextView) convertView.findViewById(R.id.text_acount_status);
        convertView.setTag(mViewHolder);
      }
      else {
        mViewHolder = (ViewHolder) convertView.getTag();
      }
      view = convertView;

      mViewHolder.icon.setBackgroundResource(bean.iconId);
      mViewHolder.name.setText(bean.name);
      // Status 0 shows the add-binding label in black; status 1 shows the remove-binding label in
      // green.
      mViewHolder.status.setText(bean.status == 0 ? "添加绑定" : "解除绑定");
      if (bean.status == 0) {
        mViewHolder.status.setTextColor(Color.BLACK);
      }
      else {
        mViewHolder.status.setTextColor(Color.GREEN);
      }
      return view;
    }

    private class ViewHolder {
      ImageView icon;
      TextView name;
      TextView status;
    }

  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Reads the fragment's list, which after notifyDataSetChanged is the same object the adapter
    // draws from, so positions match.
    AcountBean bean = mList.get(position);
    if (bean != null) {
      if (bean.status == 0) {
        mWeiBoUtil.initWeiBo(bean.type);
      }
      else {
        // The constructor stores the type in the arguments, and setTargetFragment lets the dialog
        // call back into this fragment when the user confirms.
        ConfirmDialogFragment dialog = new ConfirmDialogFragment(bean.type);
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), getString(R.string.text_dialog_acount_title));
      }
    }
  }

  /**
   * Asks before unbinding one account type. type stays -1 unless it is passed in. It is kept in the
   * arguments and the list is its target fragment, so a re-created dialog (e.g. after a rotation)
   * still unbinds and refreshes it.
   */
  public static class ConfirmDialogFragment extends SherlockDialogFragment {

    private int type = -1;

    public ConfirmDialogFragment() {
    }

    public ConfirmDialogFragment(int type) {
      Bundle b = new Bundle();
      b.putInt("type", type);
      setArguments(b);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // With no arguments the field keeps its current value; if arguments exist but lack the key,
      // getInt returns 0, the Bundle default.
      type = getArguments() == null ? type : getArguments().getInt("type");
      final ContentAcountFragment acount = (ContentAcountFragment) getTargetFragment();
      // Build the dialog and set up the button click handlers
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

      // Set up the dialog buttons
      builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          // Unbinds the chosen type, then rebuilds the list and redraws it, so the row switches to
          // its unbound label.
          acount.mWeiBoUtil.unAuthorize(type);
          acount.initData();
          acount.mAdapter.notifyDataSetChanged();
        }
      });
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        // Does nothing beyond the dismissal AlertDialog performs for any button.
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      });
      return builder.create();
    }
  }

  /**
   * Row model: type is the value passed to WeiBoUtil, status is 0 for unbound and 1 for bound, and
   * iconId is a drawable resource.
   */
  private class AcountBean {
    public String name;
    public int iconId = 0;
    public int type = 0;
    public int status = 0;
  }

}
