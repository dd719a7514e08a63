/*
 * A feedback form with a content field and an email field, built entirely in onCreateView. Submit
 * checks, in order: content is non-empty, email is non-empty, and email passes Regular.isEmail.
 * The first check that fails shows its toast and stops. Valid input goes to the same endpoint as
 * the suggestion form in a background task, with the email sent as "username". The server's
 * message is toasted, and on success refresh clears both fields.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.n.JsonResult;
import com.elvedex.ycwb.utils.Regular;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackFragment extends SherlockFragment implements IRefreshAbility{

	private EditText et_content;
	private EditText et_email;
	private Button btn_submit;
	public static FeedBackFragment instance(){
		return new FeedBackFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, null);
		
		et_content = (EditText) view.findViewById(R.id.et_feedback_content);
		et_email = (EditText) view.findViewById(R.id.et_feedback_email);
		
		btn_submit = (Button) view.findViewById(R.id.btn_feedback_submit);
		btn_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Neither field is trimmed, so content of a single space passes the length check.
				String content = et_content.getText().toString();
				String email = et_email.getText().toString();
				
				if (content.length() == 0) {
					ToastUtil.showShortTimeMsg(R.string.feedback_content_empty);
					return;
				}
				if (email.length() == 0) {
					ToastUtil.showShortTimeMsg(R.string.feedback_email_empty);
					return;
				}
				if (!Regular.isEmail(email)) {
					ToastUtil.showShortTimeMsg(R.string.email_invalid);
					return;
				}
				// 邮箱作为联系人,与意见反馈(ContentSuggestFragment)提交到同一地址
				final Map<String, String> params = new HashMap<String, String>();
				params.put("username", email);
				params.put("content", content);
				new AsyncTaskEx<Void, Void, JsonResult>() {
					@Override
					protected JsonResult doInBackground(Void... v) {
						return JsonFetcher.submitSuggest("http://wap.newsportal.example/app/userfeedback.do?tstag=t", params);
					}

					@Override
					protected void onPostExecute(JsonResult result) {
						if (result == null) {
							ToastUtil.showShortTimeMsg(R.string.suggest_fail);
							return;
						}
						// The server's message is shown whether flag is true or false. Only a null
						// result falls back to the local failure string.
						ToastUtil.showShortTimeMsg(result.msg);
						if (result.flag) {
							refresh();
						}
					}
				}.execute();
			}
		});
		return view;
	}
	
	@Override
	public void refresh(){
		et_content.setText("");
		et_email.setText("");
	}
	
	private class FeedBackResult{
		String msg;
	}
}
