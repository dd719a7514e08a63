/*
 * Shows the comment thread for one news item and lets the user post, reply to and vote on
 * comments. initData reads the NewsBody from the fragment arguments, and LoadComments fetches page
 * 1 off the UI thread into mCommentInfo. refreshAfterData then installs a PendingAdapter around
 * CommentsAdapter, and that adapter fetches further pages through the page's "more" link as the
 * list is scrolled. Tapping a row overlays the single shared itemMenu for up, down and reply.
 * lastPosition and lastClickView record which comment the menu acts on, and isReply with
 * mCurComment decides whether the next submit is a reply. buildViews must run in onCreateView
 * before initData runs in onActivityCreated, because every task touches the loading views.
 */
package com.elvedex.ycwb.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.n.CommentInfo;
import com.elvedex.ycwb.io.model.n.NewsBody;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.ui.HomePageActivity;
import com.elvedex.ycwb.ui.widget.ClickTextView;
import com.elvedex.ycwb.utils.TimeUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:评论Fragment
 */

public class ContentCommentFragment extends BaseSecondContentSherlockFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = "ContentCommentFragment";
	/**评论最大字数限制*/
	private final static int COMMETS_LENGTH = 300;
	/**评论内容行数限制*/
	private final static int MAX_LINES = 3;

	private static final long serialVersionUID = 3183696014493478587L;

	/**已加载评论页的缓存*/
	private static LruCache<String, CommentInfo> discussCache = new LruCache<String, CommentInfo>(10);
	/**评论顶/踩/回复菜单布局(每个评论界面各一个)*/
	private LinearLayout itemMenu = null;

	/**LayoutInflater声明*/
	private LayoutInflater mLayoutInflater = null;

	/**加载评论页面等待布局*/
	private LinearLayout mLoadingView = null;
	/**加载错误布局*/
	private LinearLayout mLoadErrView = null;
	/**返回按钮*/
	private ImageButton mBackImgBtn = null;
	/**评论总条数*/
	private TextView mCommentCountText = null;
	/**刷新按钮*/
	private ImageButton mRefreshImgBtn = null;
	/**评论列表容器布局*/
	private LinearLayout mContainerView = null;

	/**评论列表*/
	private ListView mCommentsListView = null;
	/**评论输入编辑框*/
	private EditText mCommentsEditView = null;
	/**提交按钮*/
	private Button mSubmitBtn = null;

	/**顶菜单子项布局*/
	private LinearLayout llUp = null;
	/**顶菜单子项按钮*/
	private ImageButton imgBtnUp = null;
	/**踩菜单子项布局*/
	private LinearLayout llDown = null;
	/**踩菜单子项按钮*/
	private ImageButton imgBtnDown = null;
	/**回复菜单子项布局*/
	private LinearLayout llResp = null;
	/**回复菜单子项按钮*/
	private ImageButton imgBtnResp = null;

	/**新闻主题数据*/
	private NewsBody mNewsBody = null;

	/**评论列表数据*/
	private List<CommentInfo.Comment> mCommentsLists = null;
	/**评论列表适配器*/
	private CommentsAdapter mCommentsAdapter = null;
	/**PendingAdapter可追加的Adapter*/
	private PendingAdapter mPendingAdapter = null;

	/**评论数据*/
	private CommentInfo mCommentInfo = null;

	/**是否回复评论*/
	private boolean isReply = false;
	/**回复评论对象*/
	private CommentInfo.Comment mCurComment = null;

	/**上一次被点击的view*/
	private RelativeLayout lastClickView = null;
	/**上一次被点击的位置*/
	private int lastPosition = -1;

	/**
	 * Keeps the inflater in a field because CommentsAdapter and the row menu inflate layouts with
	 * it later. mContainerView must be assigned before buildViews, which looks up every child view
	 * in it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;

		mContainerView = (LinearLayout) mLayoutInflater.inflate(R.layout.layout_comment_frame, null);

		buildViews();

		return mContainerView;
	}

	/**
	 * Loading starts here, after onCreateView has built the views, because
	 * LoadComments.onPreExecute shows mLoadingView at once.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initData();
	}

	/**
	 * @Description:托管view组件
	 */
	private void buildViews() {
		mBackImgBtn = (ImageButton) mContainerView.findViewById(R.id.imgbtn_back_id);
		mBackImgBtn.setOnClickListener(this);
		mCommentCountText = (TextView) mContainerView.findViewById(R.id.text_title_id);
		mCommentCountText.setGravity(Gravity.LEFT);
		// The title shows the label followed by 0 until the first page arrives and
		// refreshAfterData writes the real count.
		mCommentCountText.setText(getResources().getString(R.string.text_comment) + 0);
		mRefreshImgBtn = (ImageButton) mContainerView.findViewById(R.id.imgbtn_refresh_id);
		mRefreshImgBtn.setOnClickListener(this);

		mCommentsListView = (ListView) mContainerView.findViewById(R.id.listview_comments_id);
		mCommentsAdapter = new CommentsAdapter();
		// This adapter is never attached to the list; refreshAfterData builds and attaches a new
		// PendingAdapter whenever the list has no adapter.
		mPendingAdapter = new PendingAdapter(getActivity(), mCommentsAdapter, R.layout.pb_loading);
		mCommentsListView.setOnItemClickListener(this);
		// The loading and error layouts share one frame. The error layout is clickable and reloads
		// page 1 through the page_load_err case in onClick.
		FrameLayout mLoadView = (FrameLayout) mContainerView.findViewById(R.id.loading);
		mLoadingView = (LinearLayout) mLoadView.findViewById(R.id.page_load_ing);
		mLoadErrView = (LinearLayout) mLoadView.findViewById(R.id.page_load_err);
		mLoadErrView.setOnClickListener(this);
		mCommentsEditView = (EditText) mContainerView.findViewById(R.id.edit_comment_id);
		mCommentsEditView.addTextChangedListener(mTextWatcher);
		mSubmitBtn = (Button) mContainerView.findViewById(R.id.btn_comment_submit_id);
		mSubmitBtn.setOnClickListener(this);
		// 顶 踩 回复按钮添加点击监听
		if (null == itemMenu) {
			// The menu is inflated once per fragment. A view can have only one parent, so it must
			// be detached through removeMenuView before it is added to another row. The listeners
			// below are re-bound on every buildViews call.
			itemMenu = (LinearLayout) mLayoutInflater.inflate(R.layout.layout_comment_ifeng_items_menu, null);
		}
		llUp = (LinearLayout) itemMenu.findViewById(R.id.ll_comment_up);
		imgBtnUp = (ImageButton) itemMenu.findViewById(R.id.img_comment_up);
		llDown = (LinearLayout) itemMenu.findViewById(R.id.ll_comment_down);
		imgBtnDown = (ImageButton) itemMenu.findViewById(R.id.img_comment_down);
		llResp = (LinearLayout) itemMenu.findViewById(R.id.ll_comment_resp);
		imgBtnResp = (ImageButton) itemMenu.findViewById(R.id.img_comment_resp);
		// Each menu item has a layout and an inner button, and both go through one case in
		// onClick, so a tap anywhere on the item acts the same.
		llUp.setOnClickListener(this);
		imgBtnUp.setOnClickListener(this);
		llDown.setOnClickListener(this);
		imgBtnDown.setOnClickListener(this);
		llResp.setOnClickListener(this);
		imgBtnResp.setOnClickListener(this);
	}

	/**
	 * @Description:读取新闻参数并加载第一页评论
	 */
	private void initData() {
		Bundle mBundle = getArguments();
		// Without arguments there is no NewsBody, so nothing is fetched and the list stays empty
		// with a count of 0.
		if (null == mBundle) {
			return;
		}
		// The NewsBody is needed later by buildDiscussUrl, submitDisscuss and updComments, which
		// read its channel, module, id and type.
		mNewsBody = (NewsBody) mBundle.getSerializable("extra_data");

		// Page 1 with reload true, so LoadComments clears the list adapter and a fresh
		// PendingAdapter starts paging from this page.
		loadComments(1, true);
	}

	/**
	 * @Description:更新评论条数及评论列表
	 */
	private void refreshAfterData() {
		// 评论条数显示
		if (mCommentInfo != null) {
			// mCommentsLists points to the same list object as mCommentInfo.list, so comments that
			// PendingAdapter appends to it show up here without copying.
			mCommentsLists = mCommentInfo.list;
			// The view's own resources: a page may arrive after the user has left (fragment detached).
			mCommentCountText.setText(mCommentCountText.getResources().getString(R.string.text_comment) + mCommentInfo.count);

			// The list has no adapter on the first load and after each reload, because
			// LoadComments sets it to null. Only then is a new PendingAdapter created; otherwise
			// the current one and its scroll position stay.
			if (mCommentsListView.getAdapter() == null) {
				mPendingAdapter = new PendingAdapter(getActivity(), mCommentsAdapter, R.layout.pb_loading);
				mCommentsListView.setAdapter(mPendingAdapter);
			}
			mCommentsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_comment_submit_id:// 提交评论
				L.d(TAG, "提交评论");
				// Only a zero-length text is rejected here; text made of spaces still goes on to
				// submitDisscuss.
				String mCommentstr = mCommentsEditView.getText().toString();
				if (TextUtils.isEmpty(mCommentstr)) {
					ToastUtil.showLongTimeMsg("评论内容不能为空!");
					break;
				}
				// The reply target from the reply menu is used only while isReply is set;
				// otherwise the text is posted as a new top-level comment.
				if (!isReply) {
					mCurComment = null;
				}
				submitDisscuss(mCommentstr, mCurComment);
				// The keyboard is hidden as soon as the submit task starts, whatever its result.
				InputMethodManager imm =
						(InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCommentsEditView.getWindowToken(), 0); // 强制隐藏键盘
				break;
			case R.id.ll_comment_up:// 顶
			case R.id.img_comment_up:// 顶
				// The menu is closed first. lastPosition still holds the list position of the row
				// it was shown on, so the vote goes to that comment.
				removeMenuView();
				updComments(mCommentsLists.get(lastPosition), true);// 更新评论up
				break;

			case R.id.ll_comment_down:// 踩
			case R.id.img_comment_down:// 踩
				removeMenuView();
				updComments(mCommentsLists.get(lastPosition), false);// 更新评论down
				break;

			case R.id.ll_comment_resp:// 回复
			case R.id.img_comment_resp:// 回复
				L.d(TAG, "回复");
				removeMenuView();
				mCommentsEditView.requestFocus();
				// The keyboard is opened 300 ms later on a Timer thread. The reply target is set
				// only inside that task, so a submit tapped within those 300 ms posts a plain
				// comment. The null check skips everything if the fragment has already lost its
				// activity.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Activity activity = getSherlockActivity();
						if(null != activity) {
							InputMethodManager inputManager =
									(InputMethodManager) activity.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(mCommentsEditView, InputMethodManager.SHOW_FORCED);
							inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

							// isReply and mCurComment are set together; submitDisscuss clears
							// isReply again once the reply is sent.
							mCurComment = mCommentsLists.get(lastPosition);
							isReply = true;
						}
					}
				}, 300);
				break;
			case R.id.imgbtn_back_id:
				L.d(TAG, "返回");
				this.getFragmentManager().popBackStack();
				break;
			// The refresh button and the error layout both reload page 1 with reload true, which
			// replaces the adapter.
			case R.id.imgbtn_refresh_id:
				loadComments(1, true);
				break;
			case R.id.page_load_err:
				loadComments(1, true);
				break;

		}
	}

	/***
	 * 列表item点击监听
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		L.e(TAG, "onItemClick");
		// Only comment rows, whose root is a RelativeLayout, get the menu; other views in the list
		// are ignored.
		if (view instanceof RelativeLayout) {
			// If a menu is open anywhere, this tap only closes it, so opening the menu on another
			// row takes a second tap.
			if (removeMenuView()) {
				return;
			} else {
				lastClickView = (RelativeLayout) view;
				lastPosition = position;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lastClickView.addView(itemMenu, lp);
				// The tag marks the row as holding the menu, so getView can take the menu off when
				// this row view is recycled for another position.
				lastClickView.setTag(R.id.ll_comment_menu, true);
			}
		}
	}

	/**
	 * @Description:移除子项菜单布局
	 * @return 菜单之前已显示并被移除时返回true
	 */
	private boolean removeMenuView() {
		// The menu is only ever added to lastClickView in onItemClick, so a non-null parent means
		// it sits on that row. Returns true when it was removed, false when no menu was showing.
		boolean removed = false;
		if (itemMenu.getParent() != null) {
			lastClickView.removeView(itemMenu);
			removed = true;
		}
		return removed;
	}

	/**
	 * 评论列表适配器
	 * 
	 */
	private class CommentsAdapter extends BaseAdapter {

		/**图像加载类*/
		private ImageWorker mImageWorker = null;
		/**头像背景图片*/
		private Drawable mDefDrawable1 = null;
		/**头像背景图片2*/
		private Drawable mDefDrawable2 = null;

		/**
		 * Gets the app-wide ImageWorker and the two frame drawables that loadImages puts over
		 * loaded avatars.
		 */
		public CommentsAdapter() {
			mImageWorker = MaxTApplication.getInstance().getImageWorker();
			mDefDrawable1 = getResources().getDrawable(R.drawable.comment_head_top);
			mDefDrawable2 = getResources().getDrawable(R.drawable.comment_head_top2);
		}

		@Override
		public int getCount() {
			// Before the first page arrives the list is null, and the adapter reports 0 rows.
			return null == mCommentsLists ? 0 : mCommentsLists.size();

		}

		@Override
		public Object getItem(int position) {
			// Rows are addressed by position alone: onItemClick and onClick index mCommentsLists
			// with the clicked position, so item and id are unused placeholders.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void notifyDataSetChanged() {
			// Re-reads mCommentInfo.list before notifying, so the list shown always follows the
			// current CommentInfo. Every caller reaches this only after mCommentInfo has been set.
			mCommentsLists = mCommentInfo.list;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CommentInfo.Comment mComment = mCommentsLists.get(position);
			if (null == mComment) {
				L.w(TAG, "mComment is null.");
				return null;
			}
			ViewHolder mViewHolder;
			// A new row is inflated together with its holder. A recycled row reuses the holder
			// stored in its tag.
			if (null == convertView) {
				mViewHolder = new ViewHolder();
				convertView =
						(RelativeLayout) mLayoutInflater
								.inflate(R.layout.layout_comment_ifeng_itemscontainer, null);
				mViewHolder.deliver = (ImageView) convertView.findViewById(R.id.img_diliver_main);
				mViewHolder.headView = (ImageView) convertView.findViewById(R.id.img_comment_head_id);// 头像
				mViewHolder.userNameText = (TextView) convertView.findViewById(R.id.text_userfrom_id);// 用户姓名
				mViewHolder.commentTimeText = (TextView) convertView.findViewById(R.id.text_commenttime_id);// 评论时间
				mViewHolder.commentsText = (ClickTextView) convertView.findViewById(R.id.text_comments_id);// 评论内容
				mViewHolder.up = (TextView) convertView.findViewById(R.id.text_comment_up);// 顶
				mViewHolder.down = (TextView) convertView.findViewById(R.id.text_comment_down);// 踩
				mViewHolder.rl =
						(RelativeLayout) convertView.findViewById(R.id.rl_comment_subcon_id);// 子评论容器
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
				// 评论条目复用时,先移除其上显示的菜单布局
				Object hasMenu = convertView.getTag(R.id.ll_comment_menu);
				if (null == hasMenu) {
					hasMenu = false;
				}
				if ((boolean) hasMenu) {
					removeMenuView();
				}
			}
			// The first row hides its top divider, so no line appears above the first comment.
			if (position == 0) {
				mViewHolder.deliver.setVisibility(View.INVISIBLE);
			} else {
				mViewHolder.deliver.setVisibility(View.VISIBLE);
			}

			// Sub-comment rows are rebuilt on every bind, because a recycled row may still hold
			// the sub-comments of another comment.
			mViewHolder.rl.removeAllViews();
			mViewHolder.userNameText.setText(mComment.username);// 用户姓名
			// time is a numeric string parsed to a long for TimeUtil.beforeTimes; text that is not
			// a number makes Long.parseLong throw NumberFormatException.
			mViewHolder.commentTimeText.setText(TimeUtil.beforeTimes(Long.parseLong(mComment.time)));// 评论时间
			mViewHolder.up.setText(String.valueOf(mComment.up));// 顶
			mViewHolder.down.setText(String.valueOf(mComment.down));// 踩
			mViewHolder.commentsText.setText(mComment.data);// 评论内容
			// Long comments are cut to three lines. ClickUrlSpan handles the click on the "......"
			// marker, and LinkMovementMethod is needed so that the span receives touch events.
			mViewHolder.commentsText.setMaxLines(MAX_LINES);
			mViewHolder.commentsText.setCliclableSpan(new ClickUrlSpan());
			mViewHolder.commentsText.setActionStr("......");
			mViewHolder.commentsText.setMovementMethod(LinkMovementMethod.getInstance());
			loadImages(mComment, mViewHolder.headView, null, 1);

			if (mComment.sub != null && mComment.sub.size() > 0) {
				mViewHolder.rl.setVisibility(View.VISIBLE);
				ImageView cacheDiliver = null;
				// 子评论依次向下排列,最后一项为"加载更多"按钮(没有更多时隐藏最后一条分割线)
				for (int i = 0; i <= mComment.sub.size(); i++) {
					RelativeLayout.LayoutParams lp =
							new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (i == 0) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					} else {
						// Row ids are i + 1, so id i is the row added on the previous pass, and
						// each row stacks under it.
						lp.addRule(RelativeLayout.BELOW, i);
						lp.addRule(RelativeLayout.ALIGN_LEFT, i);
					}

					RelativeLayout rl;
					if (mComment.sub.size() == i) {
						// When the server reports no more sub-comments, the last sub row's divider
						// is hidden and no button is added.
						if (!mComment.more.flag) {
							if (cacheDiliver != null) {
								cacheDiliver.setVisibility(View.GONE);
							}
							break;
						}
						rl =
								(RelativeLayout) mLayoutInflater
										.inflate(R.layout.layout_comment_ifeng_items_more, null);
						lp.addRule(RelativeLayout.ALIGN_RIGHT, i);
						rl.setId(i + 1);
						Button moreBtn = (Button) rl.findViewById(R.id.btn_comment_ifeng_more);
						moreBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								L.e(TAG, "load more");
								// Fetches the next sub-comment page. LoadSubComments merges it
								// into the parent comment whose id matches the page's parentid.
								new LoadSubComments().execute(mComment.more.url);
							}
						});
					} else {
						CommentInfo.Comment cmt = mComment.sub.get(i);
						rl =
								(RelativeLayout) mLayoutInflater
										.inflate(R.layout.layout_comment_ifeng_items_sub, null);
						rl.setId(i + 1);
						ImageView headView = (ImageView) rl.findViewById(R.id.img_comment_head_id);
						TextView userNameText = (TextView) rl.findViewById(R.id.text_userfrom_id);// 用户姓名
						TextView commentTimeText = (TextView) rl.findViewById(R.id.text_commenttime_id);// 评论时间
						TextView commentsText = (TextView) rl.findViewById(R.id.text_comments_id);// 评论内容
						cacheDiliver = (ImageView) rl.findViewById(R.id.img_diliver_sub);
						userNameText.setText(cmt.username);// 用户姓名
						commentTimeText.setText(TimeUtil.beforeTimes(Long.parseLong(cmt.time)));// 评论时间
						commentsText.setText(cmt.data);// 评论内容
						loadImages(cmt, headView, null, 2);
					}
					mViewHolder.rl.addView(rl, lp);
				}
			} else {
				mViewHolder.rl.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * @Description:加载评论用户头像
		 * @param cmt
		 * @param view
		 * @param defBitmap
		 * @param type
		 *            1:主评论头像,2:子评论头像
		 */
		private void loadImages(final CommentInfo.Comment cmt, final ImageView view,
				final Bitmap defBitmap, final int type) {
			// With an empty avatar url nothing is requested, and the ImageView is left as it is.
			if (!TextUtils.isEmpty(cmt.url)) {
				mImageWorker.loadImage(cmt.url, view, null, new ImageWorker.OnBitmapWorkerListener() {
					@Override
					public void onLoadBitmapStarted() {
					}

					@Override
					public void onLoadBitmapEnded(Bitmap bitmap, ImageView imageView) {
						// Both callers pass a null defBitmap, so a failed load changes nothing. A
						// loaded bitmap becomes the background, and a frame drawable is set as the
						// image drawn over it: the second frame for main comments (type 1), the
						// first for sub-comments (type 2).
						if (bitmap == null && defBitmap != null) {
							view.setImageBitmap(defBitmap);
						} else if (null != bitmap) {
							if (1 == type) {
								view.setImageDrawable(mDefDrawable2);
							} else if (2 == type) {
								view.setImageDrawable(mDefDrawable1);
							}
							view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
						}
					}
				});
			}
		}

		private class ViewHolder {
			/**头像*/
			ImageView headView = null;
			/**分割线*/
			ImageView deliver = null;
			/**用户名*/
			TextView userNameText = null;
			/**评论时间*/
			TextView commentTimeText = null;
			/**评论内容*/
			ClickTextView commentsText = null;
			/**顶*/
			TextView up = null;
			/**踩*/
			TextView down = null;
			/**子项容器布局*/
			RelativeLayout rl = null;
		}

		private class ClickUrlSpan extends ClickableSpan {

			@Override
			public void onClick(View widget) {
				L.e(TAG, "ClickUrlSpan---onClick");
				// Clicking the marker lifts the three-line limit on that ClickTextView and calls
				// its change method.
				if (widget instanceof ClickTextView) {
					ClickTextView tv = (ClickTextView) widget;
					L.e(TAG, "ClickUrlSpan =>>onClick tag:" + tv.getTag());
					tv.setMaxLines(Integer.MAX_VALUE);
					tv.change();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// The marker is drawn in the dark orange color and underlined.
				ds.setColor(getResources().getColor(R.color.orange_dark));
				ds.setUnderlineText(true);
			}

		}
	}
	
	/**
	 * @Description:加载评论数据
	 * @param pageId
	 * @param showWait
	 */
	private void loadComments(int pageId, boolean showWait) {
		// showWait is passed as LoadComments' reload flag, so true also resets the list adapter.
		new LoadComments(showWait).execute(buildDiscussUrl(pageId));
	}

	/**
	 * @Description:加载评论异步任务
	 */
	class LoadComments extends AsyncTaskEx<String, Void, CommentInfo> {
		/**是否重新加载评论数据*/
		private boolean reload = false;

		public LoadComments(boolean reload) {
			this.reload = reload;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the loading overlay and hides any earlier error view for the whole fetch.
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadErrView.setVisibility(View.GONE);
		}

		@Override
		protected CommentInfo doInBackground(String... params) {
			if (params == null) {
				return null;
			}
			CommentInfo comntInfo = JsonFetcher.fetcherCommentInfo(params[0]);
			if (null != comntInfo) {
				// Each fetched page is stored under its URL in the static LruCache, which holds up
				// to 10 pages and is shared by every instance of this fragment.
				discussCache.put(params[0], comntInfo);
			}
			return comntInfo;
		}

		@Override
		protected void onPostExecute(CommentInfo comntInfo) {
			super.onPostExecute(comntInfo);

			mLoadingView.setVisibility(View.GONE);

			// On failure the error view appears and the comments already shown stay in place;
			// tapping the error view reloads page 1.
			if (null == comntInfo) {
				mLoadErrView.setVisibility(View.VISIBLE);
				return;
			}
			L.i(TAG, comntInfo);
			mCommentInfo = comntInfo;
			// A reload detaches the adapter so refreshAfterData installs a new one, which pages on
			// from page 1. Without a reload, the current adapter and scroll position are kept.
			if (reload) {
				// Clearing the adapter makes refreshAfterData create a new PendingAdapter, so
				// endless paging starts again from this page.
				mCommentsListView.setAdapter(null);
			}
			refreshAfterData();
		}
	}
	
	/**
	 * @Description:可在滑到底部时追加加载下一页评论的适配器
	 */
	private class PendingAdapter extends EndlessAdapter {
		/**
		 * Holds the page fetched in cacheInBackground until appendCachedData merges it. It is
		 * cleared after merging, so a page is never appended twice.
		 */
		private CommentInfo cmtInfo = null;

		public PendingAdapter(Context context, ListAdapter wrapped, int pendingResource) {
			super(context, wrapped, pendingResource);
		}

		@Override
		protected void appendCachedData() {
			if (null != cmtInfo && cmtInfo.flag) {
				mCommentInfo.list.addAll(cmtInfo.list);
				mCommentInfo.more = cmtInfo.more;

				mCommentsAdapter.notifyDataSetChanged();
				// Also updates the total count shown in the title, in case the new page reports a
				// different count.
				refreshAfterData();
				cmtInfo = null;
			}
		}

		@Override
		protected boolean cacheInBackground() {
			boolean pendingMore = false;
			if (null != mCommentInfo) {
				CommentInfo.More more = mCommentInfo.more;
				if (null != more && more.flag) {
					String url = mCommentInfo.more.url;
					L.i(TAG, "CommentInfo more =>>" + mCommentInfo.more);
					L.i(TAG, "CommentInfo more url =>>" + url);
					if (!TextUtils.isEmpty(url)) {
						cmtInfo = JsonFetcher.fetcherCommentInfo(url);
						L.i(TAG, "more =>>" + cmtInfo);
						// Only a fetched page counts; whether another follows is read from its
						// "more" once appended. Returning false makes EndlessAdapter stop showing
						// the pending row and stop loading.
						if (!JsonFetcher.isOfflined && null != cmtInfo && cmtInfo.flag) {
							pendingMore = true;
						}
					}
				}
			}
			return pendingMore;
		}
	}
	
	/**
	 * @Description:加载评论子评论异步任务
	 */
	class LoadSubComments extends AsyncTaskEx<String, Void, CommentInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shows the same loading and error views as a full page load while sub-comments are
			// fetched.
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadErrView.setVisibility(View.GONE);
		}

		@Override
		protected CommentInfo doInBackground(String... params) {
			if (params == null) {
				return null;
			}
			return JsonFetcher.fetcherCommentInfo(params[0]);
		}

		@Override
		protected void onPostExecute(CommentInfo comntInfo) {
			super.onPostExecute(comntInfo);

			mLoadingView.setVisibility(View.GONE);

			// A page whose flag is false is treated like a failed fetch and shows the error view.
			if (null == comntInfo || !comntInfo.flag) {
				mLoadErrView.setVisibility(View.VISIBLE);
				return;
			}
			L.i(TAG, comntInfo);

			// Every top-level comment whose id equals the page's parentid gets the new
			// sub-comments appended and its "more" link replaced.
			for (CommentInfo.Comment cmt : mCommentInfo.list) {
				if (cmt.id == comntInfo.parentid) {
					cmt.sub.addAll(comntInfo.list);
					cmt.more = comntInfo.more;
				}
			}
			refreshAfterData();
		}
	}

	/**
	 * @Description:提交评论
	 * @param content
	 * @param cmt
	 */
	private void submitDisscuss(String content, CommentInfo.Comment cmt) {
		// Empty text is dropped here as well, so this method can be called without the check in
		// onClick.
		if (content == null || "".equals(content)) {
			return;
		}
		// 正文没有载入(如断网时)就没有新闻参数, 评论发不出去
		if (mNewsBody == null) {
			ToastUtil.showShortTimeMsg("由于网络原因,评论失败.");
			return;
		}
		// A userid of -1 is sent as a null "userid" value.
		int userid = HomePageActivity.userid;
		Map<String, String> params = new HashMap<String, String>();
		// The submit request sends moduleid 0, while the list and vote requests send the news
		// module.
		params.put("moduleid", String.valueOf(0));
		params.put("channelid", String.valueOf(mNewsBody.content.channelid));
		params.put("contentid", String.valueOf(mNewsBody.content.id));
		params.put("userid", -1 == userid ? null : String.valueOf(userid));
		params.put("content", content);
		params.put("type", String.valueOf(mNewsBody.content.type));
		// discussid is added only for replies and names the comment being answered.
		if (cmt != null) {
			params.put("discussid", String.valueOf(cmt.id));
		}
		// isReply is cleared before the request returns, so a failed reply leaves the next submit
		// as a plain comment.
		isReply = false;// 评论回复后要重置
		new SubmitComments(params).execute((Void) null);
	}

	class SubmitComments extends AsyncTaskEx<Void, Void, JSONObject> {
		private Map<String, String> params = null;

		public SubmitComments(Map<String, String> params) {
			this.params = params;
		}

		@Override
		protected void onPreExecute() {
			ToastUtil.showShortTimeMsg("正在提交评论.");
		}

		@Override
		protected JSONObject doInBackground(Void... args) {
			// The POST response is parsed as JSON. A null response or a parse error leaves the
			// result null, and onPostExecute then shows the network failure toast.
			String result =
					HttpFetcher.executePost("http://wap.news.example/news/discuss/reply.do", params);
			JSONObject jsonObject = null;
			try {
				jsonObject = result == null ? null : new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				ToastUtil.showShortTimeMsg("由于网络原因,评论失败.");
			} else {
				try {
					// A response without a boolean "flag" throws JSONException, which is caught,
					// and no toast is shown.
					if (result.getBoolean("flag")) {
						// On success the input is cleared and page 1 is reloaded with a new
						// adapter, so the new comment appears.
						mCommentsEditView.getText().clear();
						// Reloads page 1 with a new adapter, which pages on from there.
						loadComments(1, true);
					} else {
						ToastUtil.showShortTimeMsg("评论失败.");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Description:顶,踩评论对象
	 * @param cmt
	 * @param upd 顶:true,踩:false
	 */
	private void updComments(CommentInfo.Comment cmt, boolean upd) {
		// The comment comes from mCommentsLists at lastPosition; a null entry sends no vote.
		if (null == cmt) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("moduleid", String.valueOf(mNewsBody.content.module));
		params.put("type", String.valueOf(mNewsBody.content.type));
		params.put("discussid", String.valueOf(cmt.id));
		// result is sent as "true" for up and "false" for down.
		params.put("result", String.valueOf(upd));
		new UpdComments(params, upd, cmt).execute((Void) null);
	}

	/**
	 * @Description:顶,踩评论异步任务
	 */
	class UpdComments extends AsyncTaskEx<Void, Void, JSONObject> {
		private Map<String, String> params = null;
		private boolean upd = false;
		private CommentInfo.Comment cmt = null;

		public UpdComments(Map<String, String> params, boolean upd, CommentInfo.Comment cmt) {
			this.params = params;
			this.upd = upd;
			this.cmt = cmt;
		}

		@Override
		protected JSONObject doInBackground(Void... args) {
			String result = HttpFetcher.executePost("http://wap.news.example/news/discuss/vote.do", params);
			JSONObject jsonObject = null;
			try {
				jsonObject = result == null ? null : new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (result == null) {
				showResultF();
			} else {
				try {
					if (result.getBoolean("flag")) {
						// The reload runs in the background, so the local increment below updates
						// the current list right away. The fetched page replaces it once it
						// arrives.
						loadComments(1, true);
						for (CommentInfo.Comment t : mCommentInfo.list) {
							if (t.id == cmt.id) {
								if (upd) {
									t.up++;
								} else {
									t.down++;
								}
								refreshAfterData();
							}
						}
					} else {
						showResultF();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * @Description:顶踩失败提示
		 */
		private void showResultF() {
			// The failure message depends on the vote direction.
			if (upd) {
				ToastUtil.showShortTimeMsg("由于网络原因,支持失败.");
			} else {
				ToastUtil.showShortTimeMsg("由于网络原因,反对失败.");
			}
		}
	}

	/**
	 * @Description:拼接加载评论列表页URL
	 * @param pageid
	 * @return
	 */
	private String buildDiscussUrl(int pageid) {
		// Without a NewsBody there is no URL, and null is passed on to the fetch task.
		if (mNewsBody == null) {
			return null;
		}
		// With module 3, content id 42, type 1 and page 1, the query becomes
		// "tstag=t&moduleid=3&contentid=42&type=1&pageid=1".
		String endUrl = "http://wap.news.example/news/discuss/list.do?tstag=t";
		endUrl += "&moduleid=" + mNewsBody.content.module;
		endUrl += "&contentid=" + mNewsBody.content.id;
		endUrl += "&type=" + mNewsBody.content.type;
		endUrl += "&pageid=" + pageid;
		return endUrl;
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable str) {
			String editable = str.toString();
			if (editable.length() > COMMETS_LENGTH) {
				ToastUtil.showShortTimeMsg("评论内容过长,请修改!");
				return;
			}
		}
	};
}
