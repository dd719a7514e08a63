/*
 * ContentCommentFragment with a public refresh hook for the hosting activity's title bar.
 */
package com.elvedex.ycwb.ui.fragment;

import com.elvedex.ycwb.R;

/**
 * ui.CommentActivity 中的评论列表:即 ContentCommentFragment(参数 "extra_data" 为正文),另可由标题栏刷新
 */
public class CommentFragment extends ContentCommentFragment {
	private static final long serialVersionUID = 1L;

	/** 重新加载评论,同列表上的刷新按钮 */
	public void refresh() {
		// Does nothing before the view is created or after it is destroyed.
		if (getView() != null) {
			getView().findViewById(R.id.imgbtn_refresh_id).performClick();
		}
	}
}
