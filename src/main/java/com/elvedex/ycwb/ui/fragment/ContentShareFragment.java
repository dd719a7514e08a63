/*
 * Shows an editable share text and posts it to one of two microblog services, chosen by the
 * integer tag passed in the arguments. onCreateView inflates the layout and looks up the views.
 * onActivityCreated then reads the arguments and wires the clicks, so initData always finds the
 * views ready. The share button re-reads the text and asks WeiBoUtil for that service's token
 * object, and sends only when the token string is non-empty. Progress comes back through
 * mWeiboListener, which posts toasts to the UI thread and closes the screen when sending finishes.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.WeiBoUtil;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.weibo.collection.onSimpleHandleWeiboListener;
import com.weibo.sdk.android.Oauth2AccessToken;

public class ContentShareFragment extends BaseSecondContentSherlockFragment
		implements OnClickListener {

	private static final String TAG = "ContentShareFragment";

	private static final long serialVersionUID = -8610564224731911667L;

	private LinearLayout mLayout = null;
	private ImageButton mBackImgBtn = null;
	private TextView mTitleTextView = null;
	private ImageButton mHomeImgBtn = null;
	private LayoutInflater mLayoutInflater = null;
	private EditText mShareContent = null;
	private Button mShareBtn = null;

	private String mShareStr = "";
	/**
	 * Selects the service: 0 sends through Tencent and 1 through Sina. Any other value leaves the
	 * title unset, and the share button then only logs a warning.
	 */
	private int tag = 0;
	private boolean blTencent = false;

	private WeiBoUtil mWeiBoUtil = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLayoutInflater = inflater;
		mLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.layout_content_share, null);
		buildViews();

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData is called here rather than in onCreateView because it needs the attached
		// activity for WeiBoUtil.getInstance and the views found by buildViews.
		initData();
		setOnClickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		L.e(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 初始化布局
	 */
	private void buildViews() {
		mTitleTextView = (TextView) mLayout.findViewById(R.id.text_title_id);
		mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		mBackImgBtn = (ImageButton) mLayout.findViewById(R.id.imgbtn_back_id);
		mHomeImgBtn = (ImageButton) mLayout.findViewById(R.id.imgbtn_refresh_id);
		// The button is hidden but still gets the click listener in setOnClickListener; a click on
		// it would call unAuthorize for the current tag.
		mHomeImgBtn.setVisibility(View.INVISIBLE);

		mShareContent = (EditText) mLayout.findViewById(R.id.text_share_id);
		mShareBtn = (Button) mLayout.findViewById(R.id.btn_share_id);
	}

	private void setOnClickListener() {
		mShareBtn.setOnClickListener(this);
		mBackImgBtn.setOnClickListener(this);
		mHomeImgBtn.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mWeiBoUtil = WeiBoUtil.getInstance(getSherlockActivity());

		// getArguments must not be null here. A missing "extra_tag" reads as 0 through
		// Bundle.getInt, which selects Tencent.
		Bundle mBundle = getArguments();
		mShareStr = mBundle.getString("extra_data");
		tag = mBundle.getInt("extra_tag");

		mShareContent.setText(mShareStr);
		if (1 == tag) {
			mTitleTextView.setText(R.string.text_share_title_sina);
		} else if (0 == tag) {
			mTitleTextView.setText(R.string.text_share_title_tencent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result, whatever its request code, goes to WeiBoUtil, and the superclass
		// method is not called.
		mWeiBoUtil.onFinish(requestCode, resultCode, data);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbtn_home_id:
			mFragmentActionListener.clickAction(
					ACTION_FRAGMENT_BOTTOM_HOMEPAGE, null);
			return;
		case R.id.btn_share_id:
			L.d(TAG, "开始分享");
			// The text is read again at click time, so any edits to the prefilled text are what
			// gets sent. Empty text shows a toast and sends nothing.
			mShareStr = mShareContent.getText().toString();
			if (TextUtils.isEmpty(mShareStr)) {
				ToastUtil.showShortTimeMsg(R.string.text_share_send_nullmsg);
				break;
			}
			switch (tag) {
			case 0: {
				// 腾讯微博
				L.d(TAG, "通过腾讯微博分享");
				// initWeiBo returns a service-specific object: an OAuthV2 for 0 and an
				// Oauth2AccessToken for 1, each cast here. With an empty token nothing is sent and
				// this method shows no message.
				OAuthV2 oav = (OAuthV2) mWeiBoUtil
						.initWeiBo(0);
				String mAccessToken = oav.getAccessToken();
				if (!TextUtils.isEmpty(mAccessToken)) {
					mWeiBoUtil.sendWeiBo(0, mShareStr,
							mWeiboListener);
				}
				break;
			}
			case 1: {
				// 新浪微博
				L.d(TAG, "通过新浪微博分享");
				// 初始化
				Oauth2AccessToken oat = (Oauth2AccessToken)mWeiBoUtil.initWeiBo(1);
				String mAccessToken = oat.getToken();
				if(!TextUtils.isEmpty(mAccessToken)){
					mWeiBoUtil.sendWeiBo(1, mShareStr,
							mWeiboListener);
				}

				break;
			}
			default:
				L.w(TAG, "Not support this type of TAG :" + tag);
				break;
			}
			break;
		case R.id.imgbtn_back_id:
			L.d(TAG, "返回");
			getFragmentManager().popBackStack();
			break;
		case R.id.imgbtn_refresh_id:
			// Clears the stored authorization for the service chosen by tag.
			mWeiBoUtil.unAuthorize(tag);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送微博监听器
	 */
	private onSimpleHandleWeiboListener mWeiboListener = new onSimpleHandleWeiboListener() {
		@Override
		public void onStart() {
			super.onStart();
			L.d(TAG, "Start send WeiBo");
			// The toast runs through the activity's UI thread whatever thread the sender calls
			// back on.
			postMsgToUI(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showLongTimeMsg(getResources().getString(
							R.string.text_share_sending));
				}
			});
		}

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			L.d(TAG, "Send WeiBo Sucess");
			postMsgToUI(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showShortTimeMsg(getResources().getString(
							R.string.text_share_send_success));
				}
			});
		}

		@Override
		public void onFailure() {
			super.onFailure();
			L.d(TAG, "Send WeiBo Failure");
			postMsgToUI(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showLongTimeMsg(getResources().getString(
							R.string.text_share_send_fail));
				}
			});
		}

		@Override
		public void onFinish() {
			super.onFinish();
			L.d(TAG, "Send WeiBo Finish");
			// Called directly, not through postMsgToUI. The share screen closes once the sender
			// reports it has finished, unless the user has left it already.
			if (isAdded()) {
				getFragmentManager().popBackStack();
			}
		}
	};

	private void postMsgToUI(Runnable task) {
		// getActivity() returns null once the fragment is detached (the user left while the share
		// was sending); the message is then dropped.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(task);
		}
	}
}
