/*
 * Feedback screen: the base suggestion fragment, unchanged, under this app's package.
 */
package com.renbevia.info.ui.fragment;

import com.elvedex.ycwb.ui.fragment.ContentSuggestFragment;

/**
 * 资讯版的意见反馈:即主版本的意见反馈(昵称与意见,提交到服务器)
 */
public class FeedBackFragment extends ContentSuggestFragment {
	private static final long serialVersionUID = 1L;
}
