/*
 * Reuses the base comment fragment and adds sendComment, which submits by clicking that fragment's
 * own submit button.
 */
package com.renbevia.info.ui.fragment;

import com.elvedex.ycwb.R;

/**
 * 资讯版的评论列表:即主版本的评论 fragment(参数 "extra_data" 为正文),标题栏的发送键提交输入框中的评论
 */
public class CommentFragment extends com.elvedex.ycwb.ui.fragment.CommentFragment {
	private static final long serialVersionUID = 1L;

	/** 提交评论,同列表下的提交按钮 */
	public void sendComment() {
		// Before the view exists, or after it is destroyed, the call does nothing.
		if (getView() != null) {
			getView().findViewById(R.id.btn_comment_submit_id).performClick();
		}
	}
}
