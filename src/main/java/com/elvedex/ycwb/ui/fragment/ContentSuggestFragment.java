/*
 * Collects a nickname and a suggestion and submits them to the feedback endpoint. Views are looked
 * up and the commit listener is set in onActivityCreated, after onCreateView has inflated the
 * layout. On commit, both trimmed fields must be non-empty; SubmitSuggestTask then shows the
 * progress bar, posts the values as "username" and "content" through JsonFetcher.submitSuggest off
 * the UI thread, and reports the outcome with a toast. On success the fragment pops itself, but
 * only while it is still resumed.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.n.JsonResult;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class ContentSuggestFragment extends BaseSecondContentSherlockFragment
		implements OnClickListener {

	private static final String TAG = "ContentSuggestFragment";

	private static final long serialVersionUID = 3523050740801565430L;

	private LinearLayout mLayout = null;
	private LayoutInflater mLayoutInflater = null;
	private ProgressBar mLoadingView = null;
	private EditText mNickNameEdit = null;
	private EditText mSuggestEdit = null;
	private Button mCommitBtn = null;
	private TextView mTitleTextView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mLayoutInflater = inflater;
		mLayout = (LinearLayout) mLayoutInflater.inflate(
				R.layout.layout_content_more_suggest, null);
		// The child views are looked up later, in onActivityCreated, not here.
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
		setShowMenu();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void buildViews(){
		mLoadingView = (ProgressBar) mLayout.findViewById(R.id.pb_loading);
		mTitleTextView = (TextView) mLayout.findViewById(R.id.text_title_id);
		mNickNameEdit = (EditText) mLayout.findViewById(R.id.edit_more_about_id);
		mSuggestEdit =(EditText) mLayout.findViewById(R.id.edit_more_suggest_id);
		mCommitBtn = (Button) mLayout.findViewById(R.id.btn_more_commit_id);
		mCommitBtn.setText(R.string.btn_more_commit);
		
		mTitleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleTextView.setText(R.string.text_more_suggest_title);
	}
	
	// 注册事件
		private void setOnClickListener() {
			mCommitBtn.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 意见反馈
			case R.id.btn_more_commit_id:
				// Both fields are trimmed, so whitespace-only input counts as empty: "  " becomes
				// "" and the error toast shows instead of a submit.
				String mNameStr = mNickNameEdit.getText().toString().trim();
				String mSuggestStr = mSuggestEdit.getText().toString().trim();
				L.d(TAG, "name: "+mNameStr+" suggest: "+mSuggestStr);
				if (TextUtils.isEmpty(mNameStr) || TextUtils.isEmpty(mSuggestStr)) {
					ToastUtil.showLongTimeMsg(MaxTApplication.getInstance().getResources().getString(R.string.suggest_err));
				}else{
					// The values are passed as varargs: index 0 is the nickname and index 1 the
					// content, as doInBackground reads them.
					new SubmitSuggestTask().execute(mNameStr,mSuggestStr);
				}
				break;

			default:
				break;
			}
		}
		
		/**
		 * An inner, non-static class, so it can reach mLoadingView and the fragment's isResumed
		 * and getFragmentManager.
		 */
		private class SubmitSuggestTask extends AsyncTaskEx<String, Void, JsonResult>{
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			protected JsonResult doInBackground(String... params) {
				String nickName = params[0];
				String content = params[1];
				Map<String, String> suggestMap = new HashMap<String, String>();
				suggestMap.put("username", nickName);
				suggestMap.put("content", content);
				// The network call runs on the background thread. A null return is handled in
				// onPostExecute as a failure.
				return JsonFetcher.submitSuggest("http://wap.newsportal.example/app/userfeedback.do?tstag=t", suggestMap);
			}

			@Override
			protected void onPostExecute(JsonResult result) {
				super.onPostExecute(result);
				// The bar is hidden whatever the outcome, before any result is checked.
				mLoadingView.setVisibility(View.INVISIBLE);
				
				if (result == null) {
					L.w(TAG, "json result is null");
					ToastUtil.showLongTimeMsg(MaxTApplication.getInstance().getResources().getString(R.string.suggest_fail));
				}else{
					// flag is the success marker in the server reply. When it is false, the same
					// failure toast as for a null result is shown.
					if (result.flag) {
						ToastUtil.showLongTimeMsg(MaxTApplication.getInstance().getResources().getString(R.string.suggest_success));
						// 用户已离开这一页(或界面已保存状态)时不再出栈
						if (isResumed())
							getFragmentManager().popBackStack();
					}else{
						ToastUtil.showLongTimeMsg(MaxTApplication.getInstance().getResources().getString(R.string.suggest_fail));
					}
				}
			}
		}
}
