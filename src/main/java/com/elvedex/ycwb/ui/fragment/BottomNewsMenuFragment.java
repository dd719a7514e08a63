/*
 * Provides a bottom bar for a news page with five buttons. Comment forwards an action to the
 * inherited listener, collect and more only log, and share and font open a WeiBoDialogFragment.
 * The dialog receives its type through arguments and reaches this menu through its target
 * fragment. It then builds a plain Dialog with the menu's inflater, a title chosen by type, and a
 * list backed by the inner NewsDialogAdapter. The adapter fills its rows from a string array for
 * that type, showing a choice button on font rows and hiding it on share rows.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;

import java.util.ArrayList;
import java.util.List;

public class BottomNewsMenuFragment extends BaseBottomSherlockFragment implements
		View.OnClickListener {
	/**
	 * Log lines from this class carry the same tag as those from BottomMainMenuFragment.
	 */
	private static final String TAG = "BottomMainMenuFragment";

	private LinearLayout mLayout = null;
	/**
	 * Kept after onCreateView because NewsDialogAdapter and WeiBoDialogFragment inflate their
	 * views with it.
	 */
	private LayoutInflater mLayoutInflater = null;

	private LinearLayout mComment = null;
	private LinearLayout mCollect = null;
	private LinearLayout mShare = null;
	private LinearLayout mFont = null;
	private LinearLayout mMore = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.layout_bottom_newsmenu, null);

		buildViews();

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setOnClickListener();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_comment_id:
			L.d(TAG, "评论");
			mFragmentActionListener
					.clickAction(
							ACTION_FRAGMENT_CONTENT_NEWSCONTENT_COMMENT, null);
			break;
		case R.id.btn_share_id:
			L.d(TAG, "分享");
			// falls through: share and font both open the dialog
		case R.id.btn_font_id:
			int type;
			// Share maps to the WEIBO type, and font (reached directly or by fall-through) maps to
			// the FONT type.
			if (v.getId() == R.id.btn_share_id)
				type = WeiBoDialogFragment.DIALOG_CREATE_TYPE_WEIBO;
			else{
				L.d(TAG, "更改字体大小");
				type = WeiBoDialogFragment.DIALOG_CREATE_TYPE_FONT;
			}

			WeiBoDialogFragment wbFragment = new WeiBoDialogFragment();
			// 对话框经目标 fragment 找回本菜单(旋转或恢复后也一样)
			wbFragment.setTargetFragment(this, 0);
			Bundle mBundle = new Bundle();
			mBundle.putInt(WeiBoDialogFragment.DIALOG_CREATE_TYPE, type);
			wbFragment.setArguments(mBundle);
			// Both dialog types are shown under the font-size title string as their fragment tag.
			wbFragment.show(getFragmentManager(), getString(R.string.text_dialog_title_fontsize));
			break;
		case R.id.btn_collect_id:
			L.d(TAG, "收藏");
			break;
		case R.id.btn_more_id:
			L.d(TAG, "更多");
			break;
		default:
			break;
		}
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
		mComment = (LinearLayout) mLayout.findViewById(R.id.btn_comment_id);
		mCollect = (LinearLayout) mLayout.findViewById(R.id.btn_collect_id);
		mShare = (LinearLayout) mLayout.findViewById(R.id.btn_share_id);
		mFont = (LinearLayout) mLayout.findViewById(R.id.btn_font_id);
		mMore = (LinearLayout) mLayout.findViewById(R.id.btn_more_id);
	}

	private void setOnClickListener() {
		mComment.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mShare.setOnClickListener(this);
		mFont.setOnClickListener(this);
		mMore.setOnClickListener(this);
	}

	/**
	 * Row model: the label text plus whether the row's choice button is visible; defaults are ""
	 * and false.
	 */
	private class DialogItemBean {
		String itemName = "";
		boolean isShowImage = false;

		public DialogItemBean(String strName) {
			itemName = strName;
		}

		public DialogItemBean(String strName, boolean isShow) {
			itemName = strName;
			isShowImage = isShow;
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
	 * Non-static, so it reads the outer fragment's resources and mLayoutInflater and must be
	 * created through a menu instance.
	 */
	private class NewsDialogAdapter extends BaseAdapter {

		private static final String TAG = "NewsDialogAdapter";

		private List<DialogItemBean> mItemList = null;

		private int type = 0;

		public NewsDialogAdapter(int type) {
			this.type = type;
			init();
		}

		private void init() {

			mItemList = new ArrayList<DialogItemBean>();

			String[] items;
			// Any other type leaves the list empty, so getCount returns 0 and no rows are drawn.
			switch (type) {
			case WeiBoDialogFragment.DIALOG_CREATE_TYPE_WEIBO:
				items = getResources().getStringArray(R.array.dialog_share_items);
				for (String mItem : items) {
					mItemList.add(new DialogItemBean(mItem));
				}
				break;
			case WeiBoDialogFragment.DIALOG_CREATE_TYPE_FONT:
				items = getResources().getStringArray(R.array.dialog_font_items);
				for (String mItem : items) {
					mItemList.add(new DialogItemBean(mItem, true));
				}
				break;
			default:
				L.d(TAG, "Not Support this type: " + type);
				break;
			}
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			// Every row reports a null item and id 0; getView reads mItemList directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View ll = null;

			DialogItemBean bean = mItemList.get(position);
			// A null entry yields a null row view after logging.
			if (bean == null) {
				L.e(TAG, "DialogItemBean is null");
				return ll;
			}

			// Recycled rows are reused, and text and button visibility are set again below, so no
			// state carries over from the previous row.
			if (convertView == null) {
				convertView = (LinearLayout) mLayoutInflater.inflate(
						R.layout.layout_dialog_news_item, null);
			}
			ll = convertView;

			TextView mItemName = (TextView) ll
					.findViewById(R.id.text_news_itemname_id);
			ImageButton mBtn = (ImageButton) ll
					.findViewById(R.id.imgbtn_news_choice_id);
			mItemName.setText(bean.getItemName());
			mBtn.setVisibility(bean.isShowImage() ? View.VISIBLE : View.GONE);

			return ll;
		}

	}

	/**
	 * Expects arguments holding DIALOG_CREATE_TYPE and the menu as its target fragment. Without
	 * arguments getArguments returns null and onCreateDialog throws. A type it does not know gives
	 * an empty title and an empty list.
	 */
	public static class WeiBoDialogFragment extends SherlockDialogFragment{

		private static final String TAG = "WeiBoDialog";

		public static final String DIALOG_BUNDLE_EXTRA = "dialog_extra";

		/**
		 * Stored under DIALOG_CREATE_TYPE and matched by both onCreateDialog and
		 * NewsDialogAdapter.init.
		 */
		public static final int DIALOG_CREATE_TYPE_WEIBO = 0x00100001;
		public static final int DIALOG_CREATE_TYPE_FONT = 0x00100002;

		public static final String DIALOG_CREATE_TYPE = "type";

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Bundle mBundle = getArguments();
			String mTitle = "";
			// A missing key reads as 0, which matches neither type, so the title stays "" and the
			// list is empty.
			int type = mBundle.getInt(DIALOG_CREATE_TYPE);

			switch (type) {
			case DIALOG_CREATE_TYPE_FONT:
				mTitle = getResources().getString(R.string.text_dialog_title_fontsize);
				break;
			case DIALOG_CREATE_TYPE_WEIBO:
				mTitle = getResources().getString(R.string.text_dialog_title_share);
				break;
			}

			// The dialog and its content are built from the context of the menu fragment's
			// inflater.
			BottomNewsMenuFragment menu = (BottomNewsMenuFragment) getTargetFragment();
			// The target must be a BottomNewsMenuFragment, or the cast above throws
			// ClassCastException.
			final Dialog mDialog = new Dialog(menu.mLayoutInflater.getContext());
			LinearLayout ll = (LinearLayout) menu.mLayoutInflater.inflate(
					R.layout.layout_dialog_news, null);
			TextView mTextView = (TextView) ll.findViewById(R.id.text_itemname_id);
			ImageButton mCloseBtn = (ImageButton) ll.findViewById(R.id.imgbtn_close_id);
			ListView mItemsListView = (ListView) ll.findViewById(R.id.listview_news_id);
			mItemsListView.setAdapter(menu.new NewsDialogAdapter(type));

			mTextView.setText(mTitle);
			mCloseBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					L.d(TAG, "关闭对话框");
					// The isShowing check makes repeated taps on close harmless.
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			});
			// Must come before setContentView; Android throws if a window feature is requested
			// after content is added.
			mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(ll);

			return mDialog;
		}

	}
}
