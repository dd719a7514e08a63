/*
 * Shows a swipeable series of news articles, one WebView page per item, starting at a given
 * position. Each page is inflated once and kept in an LRU cache. Loading a page caches the article
 * to a local file and loads that file into the WebView. It then fetches the discussion JSON and
 * pushes comments and mood counts into the page by running JavaScript functions. Reaching the last
 * page while more items exist starts a background load that appends items, and every page change
 * or append updates the hosting activity's result; mood votes and comments go out through
 * CommentSubmitAsyncTask.
 */
package com.elvedex.ycwb.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.adapter.GenericPagerAdapter;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.impl.QQWeiboStrategy;
import com.elvedex.ycwb.impl.SinaWeiboStrategy;
import com.elvedex.ycwb.impl.WeiboStrategy;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.MoreModule;
import com.elvedex.ycwb.io.model.MoreNews;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.io.model.n.CommentInfo;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.qqweibo.OAuthV2;
import com.elvedex.ycwb.task.CommentSubmitAsyncTask;
import com.elvedex.ycwb.ui.ImagesBrowserActivity;
import com.elvedex.ycwb.ui.menu.CollectCommand;
import com.elvedex.ycwb.ui.menu.CommentCommand;
import com.elvedex.ycwb.ui.menu.CopyCommand;
import com.elvedex.ycwb.ui.menu.ShareCommand;
import com.elvedex.ycwb.ui.widget.CustomViewPager;
import com.elvedex.ycwb.utils.FileCache;
import com.elvedex.ycwb.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class NewsContentFragment extends SherlockFragment implements
		IRefreshAbility, CommentSubmitAsyncTask.OnSubmitListener {
	protected static final String TAG = "NewsContentFragment";
	/**
	 * Read only from the arguments bundle for toast text; the list-based factory does not set it,
	 * so it is present only when a caller passes it through instance(Bundle).
	 */
	public static final String EXTRA_TITLE = "newsTitle";
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_MORE = "more";
	public static final String EXTRA_LOADED_MORE_PROS = "loaded_more_pros";
	public static final String EXTRA_PROS = "pros";

	/**
	 * Packs the items, the paging descriptor and the start index under the keys onCreate reads
	 * back; the list is cast to Serializable, so its implementation must be serializable for the
	 * bundle to be stored.
	 */
	public static NewsContentFragment instance(final List<Pros> pros,
			final MoreModule<Pros>.More more, final int position) {
		NewsContentFragment f = new NewsContentFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_PROS, (Serializable) pros);
		bundle.putSerializable(EXTRA_MORE, more);
		bundle.putInt(EXTRA_POSITION, position);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Uses a prepared bundle as is, which must hold the same keys, plus EXTRA_TITLE when the
	 * load-more toasts should show a title.
	 */
	public static NewsContentFragment instance(final Bundle b) {
		NewsContentFragment f = new NewsContentFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Start index from the arguments; unlike curPosition it does not follow swipes, and both
	 * buildDiscussUrl's hotpic check and the load-failure toast use it.
	 */
	private int mPosition;

	private CustomViewPager vp_news;

	private List<Pros> mListPros;

	/**
	 * Descriptor of the next batch of items: its flag says whether more can be fetched and its url
	 * says where from; LoadMoreTask replaces it with the one that comes with each loaded batch.
	 */
	private MoreModule<Pros>.More mListMore;

	/**
	 * Only the items appended by LoadMoreTask, returned to the caller through setResult so it can
	 * extend its own list.
	 */
	private List<Pros> mLoadedMoreListPros = new ArrayList<Pros>();

	// 当前显示页
	private int curPosition;

	/**
	 * Page views by position, at most 10; instantiateItem reuses a cached view so an article is
	 * fetched only on first display, and getCurWebView and getCurProgressBar read the current page
	 * from here.
	 */
	private LruCache<Integer, View> mCacheView = new LruCache<Integer, View>(10);

	/**
	 * Parsed discussion data keyed by the full discuss URL from buildDiscussUrl, filled by
	 * LoadContentDiscuss and read by getCurNewsContent.
	 */
	private LruCache<String, NewsContent> discussCache = new LruCache<String, NewsContent>(10);

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {	

		@Override
		public void onPageSelected(int position) {
			// Publishes the new position. It then starts a load-more only when the last page is
			// shown, more items exist and no earlier LoadMoreTask is still running, so repeated
			// swipes to the end start one fetch at a time.
			curPosition = position;
			setResult();

			if (mListMore != null && mListMore.flag
					&& position == vp_news.getAdapter().getCount() - 1
					&& (task == null || task.getStatus() != AsyncTaskEx.Status.RUNNING)) {
				task = new LoadMoreTask();
				task.execute(mListMore.url);
			}
		}

		// Holds the last started load-more so that its status can be checked before another is
		// started.
		private LoadMoreTask task;
	};

	/**
	 * mListPros is still null when this field is initialised, so the real list is attached with
	 * setList in onCreateView before the adapter is set.
	 */
	private GenericPagerAdapter<Pros> mPagerAdapter = new GenericPagerAdapter<Pros>(
			mListPros) {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A cached view is re-added without reloading; only a newly inflated view gets WebView
			// settings and starts loadNews.
			View v = mCacheView.get(position);
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.news_content_item, null);
				WebView wv_news_content = (WebView) v
						.findViewById(R.id.wv_news_content);
				ProgressBar pb_loading = (ProgressBar) v
						.findViewById(R.id.pb_loading);
				setWebViewProperty(position, wv_news_content, pb_loading);

				mCacheView.put(position, v);

				loadNews(wv_news_content, pb_loading, position);
			}
			container.addView(v);
			return v;
		}

		@SuppressLint("SetJavaScriptEnabled")
		private void setWebViewProperty(int position,
				WebView wv_news_content, final ProgressBar pb_loading) {
			// Cached resources are used before the network. JavaScript must be enabled because
			// comments and moods are injected into the page through javascript: URLs.
			wv_news_content
					.getSettings()
					.setCacheMode(
							WebSettings.LOAD_CACHE_ELSE_NETWORK);
			wv_news_content.getSettings().setJavaScriptEnabled(true);
			wv_news_content.getSettings().setSupportZoom(true);
			wv_news_content.getSettings()
					.setBuiltInZoomControls(true);
			wv_news_content
					.setWebViewClient(mWebViewClient);
			wv_news_content.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The bar stays visible until the page reports 100, and it reappears whenever
					// a new load reports less.
					if (newProgress == 100) {
						pb_loading.setVisibility(View.INVISIBLE);
					} else {
						pb_loading.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		private WebViewClient mWebViewClient = new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				L.i(TAG, "onLoadResource-->" + url);
				url.endsWith("jpg");
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				L.i(TAG, "shouldOverrideUrlLoading-->" + url);
				boolean overload = true;
				// The text after the last dot is treated as an extension; for example
				// .../a/photo.jpg gives jpg, which MimeTypeMap maps to an image type.
				int dotIndex = url.lastIndexOf('.');
				String mimeType = null;
				if (dotIndex > 0) {
					mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(
									url.substring(dotIndex + 1));
				}

				if (mimeType != null && mimeType.startsWith("image")) {
					List<PrettyImage.Image> list = new ArrayList<PrettyImage.Image>(1);
					PrettyImage.Image image = new PrettyImage().new Image();
					image.pic = url;
					list.add(image);
					ImagesBrowserActivity.launch(getActivity(), list, 0);
				} else if (url.startsWith("mood://mood.png")) {
					int moodId = Integer.parseInt(url.substring(url
							.lastIndexOf(".") + 1));
					submitMood(moodId);
				} else {
					overload = super.shouldOverrideUrlLoading(view, url);
				}
				return overload;
			}
		};
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListPros = (List<Pros>) getArguments().getSerializable(EXTRA_PROS);
		mListMore = (MoreModule<Pros>.More) getArguments().getSerializable(
				EXTRA_MORE);
		curPosition = mPosition = getArguments().getInt(EXTRA_POSITION);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The pager is built in code. The list is attached before setAdapter, and the start item
		// is selected before the listener is set.
		vp_news = new CustomViewPager(getActivity());
		vp_news.setBackgroundColor(Color.WHITE);
		mPagerAdapter.setList(mListPros);
		vp_news.setAdapter(mPagerAdapter);
		vp_news.setCurrentItem(mPosition);
		vp_news.setOnPageChangeListener(mOnPageChangeListener);
		// Called by hand because setCurrentItem ran before the listener existed; this sets the
		// initial activity result and may start a load-more if the start item is already the last.
		mOnPageChangeListener.onPageSelected(mPosition);
		return vp_news;
	}

	/**
	 * Reads the numeric channelid and contentid query parameters: for ...?channelid=3&contentid=45
	 * it returns [3, 45]. It returns null when neither name appears and leaves a null slot for one
	 * that is missing. Without a '?', indexOf gives -1 and the whole URL is scanned. A value that
	 * is not an integer makes parseInt throw.
	 */
	public Integer[] getChannelIdAndContentId(String url) {
		Integer[] ids = null;
		String paramsStr = url.substring(url.indexOf("?") + 1);
		if (paramsStr.indexOf("channelid=") != -1
				|| paramsStr.indexOf("contentid=") != -1) {
			ids = new Integer[2];
			String[] param = paramsStr.split("&");
			for (String p : param) {
				if (p.indexOf("channelid=") != -1) {
					ids[0] = Integer.parseInt(p.replace("channelid=", ""));
				}
				if (p.indexOf("contentid=") != -1) {
					ids[1] = Integer.parseInt(p.replace("contentid=", ""));
				}
			}
		}
		return ids;
	}

	@Override
	public void refresh() {
		L.i(TAG, "refresh");
		// Reloads the article and discussion of the page shown now; that page's view must still be
		// in mCacheView.
		loadNews(getCurWebView(), getCurProgressBar(), curPosition);
	}

	private void setResult() {
		// Called on every page change and after each append, so the caller always sees the latest
		// position, paging descriptor and appended items when this activity finishes.
		Intent data = new Intent();
		data.putExtra(EXTRA_POSITION, curPosition);
		data.putExtra(EXTRA_MORE, mListMore);
		data.putExtra(EXTRA_LOADED_MORE_PROS,
				(Serializable) mLoadedMoreListPros);
		getActivity().setResult(FragmentActivity.RESULT_OK, data);
	}


	/**
	 * Returns the discussion JSON URL for an article URL, or null when the URL has no contentid;
	 * the hotpic type is added when the item at mPosition has suptype hotContent.
	 */
	private String buildDiscussUrl(String url) {
		Integer[] channelIdAndContentId = getChannelIdAndContentId(url);
		String endUrl = null;
		if (channelIdAndContentId != null && channelIdAndContentId[1] != null) {
			endUrl = "http://wap.newsportal.example/portal/indexContentDiscuss.do?tstag=t&contentid="
					+ channelIdAndContentId[1];
			if ("hotContent".equals(mListPros.get(mPosition).suptype)) {
				endUrl += "&distype=hotpic";
			}
		}
		return endUrl;
	}

	private class LoadMoreTask extends AsyncTaskEx<String, Void, MoreNews> {
		@Override
		protected void onPreExecute() {
			ToastUtil.showShortTimeMsg(getString(R.string.fetcher_more_data,
					getArguments().getString(EXTRA_TITLE)));
		}

		@Override
		protected MoreNews doInBackground(String... url) {
			L.e(TAG, url[0]);
			return JsonFetcher.fetcherMoreNews(url[0]);
		}

		@Override
		protected void onPostExecute(MoreNews more) {
			// 用户已离开正文(fragment 已脱离 activity): 没有界面可更新
			if (!isAdded()) {
				return;
			}
			if (more != null) {
				// New items go both into the pager's list and into the appended-only list, and
				// mListMore takes the next descriptor so that the following load-more uses its url
				// and flag.
				mListPros.addAll(more.programs);
				mLoadedMoreListPros.addAll(more.programs);
				mListMore = more.more;
				mPagerAdapter.notifyDataSetChanged();
				setResult();
				ToastUtil.showShortTimeMsg(getString(
						R.string.fetcher_more_data_successful,
						getArguments().getString(EXTRA_TITLE)));
			} else {
				ToastUtil.showShortTimeMsg(getString(
						R.string.error_can_not_fetcher_more_data, getArguments()
								.getString(EXTRA_TITLE)));
			}
		}
	}

	/**
	 * Assumes the current page's view is in mCacheView; the same holds for getCurProgressBar.
	 */
	public WebView getCurWebView() {
		return (WebView) mCacheView.get(curPosition)
				.findViewById(R.id.wv_news_content);
	}

	public ProgressBar getCurProgressBar() {
		return (ProgressBar) mCacheView.get(curPosition)
				.findViewById(R.id.pb_loading);
	}

	public Pros getCurPros() {
		return mListPros.get(curPosition);
	}

	public NewsContent getCurNewsContent() {
		// A page whose url has no content id has no discussion (and no cache key).
		String url = buildDiscussUrl(mListPros.get(curPosition).url);
		return url == null ? null : discussCache.get(url);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onCreateOptionsMenu(com.actionbarsherlock
	 * .view.Menu, com.actionbarsherlock.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_news_content, menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockFragment#onOptionsItemSelected(com
	 * .actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every action works on the item at curPosition. The comment command receives the cached
		// discussion, which is null until LoadContentDiscuss has stored it for this page, or when
		// the URL has no contentid.
		switch (item.getItemId()) {
		case R.id.menu_share:
			new ShareCommand(getActivity(), getCurPros().title,
					getCurPros().url).execute();
			break;
		case R.id.menu_collect:
			new CollectCommand(getActivity(), getCurPros().transform("news"))
					.execute();
			break;
		case R.id.menu_comment:
			new CommentCommand(getActivity(), getCurNewsContent()).execute();
			break;
		case R.id.menu_copy:
			new CopyCommand(getActivity(), vp_news, getCurWebView()).execute();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}	

	/**
	 * Fetches and parses the discussion JSON for one URL and shows the page's progress bar
	 * meanwhile; the parsed result is cached, and only a non-null result reaches the listener.
	 */
	class LoadContentDiscuss extends AsyncTaskEx<String, Void, NewsContent> {
		private ProgressBar progressBar;

		public LoadContentDiscuss(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected NewsContent doInBackground(String... params) {
			String responseBody = HttpFetcher.executeGet(params[0]);
			// A null body from a failed request yields null and is not cached, so a later refresh
			// fetches it again.
			NewsContent newsContent = responseBody == null ? null : new Gson().fromJson(responseBody, NewsContent.class);
			if (responseBody != null) {
				discussCache.put(params[0], newsContent);
			}
			return newsContent;
		}

		@Override
		protected void onPostExecute(NewsContent result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.INVISIBLE);
			if (result != null && onDiscussListener != null) {
				onDiscussListener.loadSuccess(result);
			}
		}

		private OnDiscussListener onDiscussListener;

		public void setOnDiscussListener(OnDiscussListener onDiscussListener) {
			this.onDiscussListener = onDiscussListener;
		}
	}

	interface OnDiscussListener {
		void loadSuccess(NewsContent newsContent);
	}

	/**
	 * Applies discussion data to a loaded page, mood counts first and then comments, but only when
	 * the discuss flag is set. With isPre only the last entry is added, through addDiscussPre;
	 * otherwise every entry is appended in list order through addDiscussNext.
	 */
	private void resetWebDis(WebView webView, NewsContent newsContent,
			boolean isPre) {

		if (newsContent.discussMood != null) {
			updateWebViewMood(webView, newsContent.discussMood);
		}

		if (newsContent.discuss != null && newsContent.discuss.flag
				&& newsContent.discuss.discuss != null) {
			if (isPre) {
				updateWebViewDisPre(webView, newsContent.discuss.discuss
						.get(newsContent.discuss.discuss.size() - 1));
			} else {
				updateWebViewDis(webView, newsContent.discuss);
			}
		}
	}

	public void updateWebViewDisPre(WebView webView, NewsContent.Discuss.Dis discuss) {
		// addDiscussPre
		if (discuss != null) {
			// Line breaks become <br> before escaping; JavaScript decodes the escapes back inside
			// the string literal, so the page function receives the text with its <br> tags.
			webView.loadUrl("javascript:addDiscussPre('"
					+ escapeJsString(discuss.dis.replaceAll("\n", "<br>").replaceAll("\r",
							"<br>")) + "','" + escapeJsString(String.valueOf(discuss.user)) + "','"
					+ escapeJsString(String.valueOf(discuss.time)) + "')");
		}
	}

	private void updateWebViewDisNext(WebView webView, NewsContent.Discuss.Dis discuss) {
		// addDiscussNext
		if (discuss != null) {
			webView.loadUrl("javascript:addDiscussNext('"
					+ escapeJsString(discuss.dis.replaceAll("\n", "<br>").replaceAll("\r",
							"<br>")) + "','" + escapeJsString(String.valueOf(discuss.user)) + "','"
					+ escapeJsString(String.valueOf(discuss.time)) + "')");
		}
	}

	private void updateWebViewDis(WebView webView, NewsContent.Discuss disscuss) {
		for (NewsContent.Discuss.Dis dis : disscuss.discuss) {
			updateWebViewDisNext(webView, dis);
		}
	}

	private void updateWebViewMood(WebView webView, NewsContent.DiscussMood discussMood) {
		// Calls setMood for mood1 to mood6 with the matching counts, so getMoods() must return at
		// least six values.
		for (int i = 0; i < 6; i++) {
			webView.loadUrl("javascript:setMood('mood" + (i + 1) + "','"
					+ escapeJsString(String.valueOf(discussMood.getMoods()[i])) + "')");
		}
	}

	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Posts a vote for one mood on the current article; the outcome arrives in submitSuccess.
	 */
	public void submitMood(int dismoodId) {
		Integer[] channelIdAndContentId = getChannelIdAndContentId(mListPros
				.get(curPosition).url);
		// Without a content id in the page URL there is nothing to vote on.
		if (channelIdAndContentId == null || channelIdAndContentId[1] == null) {
			return;
		}
		CommentSubmitAsyncTask.Builder builder = new CommentSubmitAsyncTask.Builder();
		// A JSONException from the builder is only printed, and the parameters built so far are
		// still sent.
		try {
			builder.setContentid(channelIdAndContentId[1]).setdismood(
					dismoodId);
			if ("hotContent".equals(mListPros.get(curPosition).suptype)) {
				builder.setDistype();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, String> params = builder.execute();
		submitAsyncTask(params,
				"http://wap.newsportal.example/portal/indexSetDiscussMood.do?tstag=t");

	}

	/**
	 * Null or empty content sends nothing. Line breaks become <br>, both ids are sent, and the
	 * hotpic type is added for hotContent items as in submitMood.
	 */
	public void submitDisscuss(String content) {
		if (content != null && !"".equals(content)) {
			Integer[] channelIdAndContentId = getChannelIdAndContentId(mListPros
					.get(curPosition).url);
			// Without a content id in the page URL there is nothing to comment on.
			if (channelIdAndContentId == null || channelIdAndContentId[1] == null) {
				return;
			}
			CommentSubmitAsyncTask.Builder builder = new CommentSubmitAsyncTask.Builder();
			try {
				builder.setContent(
						content.replaceAll("\n", "<br>").replaceAll("\r",
								"<br>"))
						.setChannelid(channelIdAndContentId[0])
						.setContentid(channelIdAndContentId[1]);
				if ("hotContent".equals(mListPros.get(curPosition).suptype)) {
					builder.setDistype();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Map<String, String> params = builder.execute();
			submitAsyncTask(params,
					"http://wap.newsportal.example/portal/indexSetDiscuss.do?tstag=t");
		}
	}

	/**
	 * The submit task is given the current page's WebView and reports back to this fragment's
	 * submitSuccess.
	 */
	private void submitAsyncTask(Map<String, String> params, String subUrl) {
		CommentSubmitAsyncTask submitAsyncTask = new CommentSubmitAsyncTask(
				getCurWebView(), null, params);
		submitAsyncTask.setOnSubmitListener(this);
		submitAsyncTask.execute(subUrl);
	}

	@Override
	public void submitSuccess(WebView webView, CommentInfo commentInfo,
			boolean isPre) {
		// 重新载入本页,评论和心情按服务器的最新数据显示
		refresh();
	}

	/**
	 * Loads one page: the article is cached to a local file in the background and shown in the
	 * WebView, then its discussion is fetched and applied through loadSuccess. setLoadingPB must
	 * be called before execute because onPreExecute uses the bar.
	 */
	public class LoadNewsContentTask extends
			AsyncTaskEx<Object, Void, File> implements OnDiscussListener {

		private static final String TAG = "LoadNewsToWebViewAsyncTaskEx";
		private String mUrl;
		private long mTime;
		private FileCache fileCache = new FileCache();
		private WebView wv;
		private ProgressBar pb_loading;
		private int position;

		public LoadNewsContentTask(WebView wv, int position) {
			this.wv = wv;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			pb_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Object... objects) {
			// The arguments are the article URL and its time as a Long, as passed by loadNews.
			mUrl = (String) objects[0];
			mTime = (Long) objects[1];
			return fileCache.cacheNews(mUrl);
		}

		@Override
		protected void onPostExecute(File result) {
			pb_loading.setVisibility(View.INVISIBLE);
			if (result == null) {
				// A toast appears only when the failed page is the one the fragment opened at, so
				// neighbouring pages created by the pager fail silently.
				if (mPosition == position) {
					ToastUtil.showShortTimeMsg(R.string.read_news_faliure_try_again);
				}
			} else {
				wv.loadUrl(result.toURI().toString());
				L.i(TAG, "加载评论");
				String url = buildDiscussUrl(mUrl);
				if (url == null) {
					L.e(TAG, "channelid 或 contentid 存在问题");
				}
				// The discussion load starts only after the article file is loaded into the
				// WebView, and it shares the page's progress bar.
				LoadContentDiscuss loadContentDiscuss = new LoadContentDiscuss(
						pb_loading);
				loadContentDiscuss.setOnDiscussListener(this);
				loadContentDiscuss.execute(url);
			}
		}

		public void setLoadingPB(ProgressBar pb) {
			this.pb_loading = pb;
		}

		@Override
		public void loadSuccess(NewsContent newsContent) {
			resetWebDis(wv, newsContent, false);
		}
	}

	/**
	 * Starts the load for one page; pro.time is boxed into the Object varargs and must be a long
	 * for the cast in doInBackground.
	 */
	private void loadNews(WebView wv, ProgressBar pb, int position) {
		Pros pro = mListPros.get(position);
		LoadNewsContentTask loadNewsAsync = new LoadNewsContentTask(wv, position);
		loadNewsAsync.setLoadingPB(pb);
		loadNewsAsync.execute(pro.url, pro.time);
	}

	WeiboStrategy sinaWeiboStrategy;

	/**
	 * Created once and reused, but set again to the current item's title and URL on every call, so
	 * a share always targets the page shown; getQQWeiboStrategy works the same way.
	 */
	public WeiboStrategy getSinaWeiboStrategy() {
		if (sinaWeiboStrategy == null) {
			sinaWeiboStrategy = new SinaWeiboStrategy(getActivity());
		}
		sinaWeiboStrategy.setValue(getCurPros().title, getCurPros().url);
		return sinaWeiboStrategy;
	}
	
	QQWeiboStrategy qqWeiboStrategy;
	
	public QQWeiboStrategy getQQWeiboStrategy() {
		if (qqWeiboStrategy == null) {
			qqWeiboStrategy = new QQWeiboStrategy(this, getActivity());
		}
		qqWeiboStrategy.setValue(getCurPros().title, getCurPros().url);
		return qqWeiboStrategy;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 with the authorize page's result code is handled; the OAuthV2 object
		// stored under oauth is handed to the QQ strategy to finish authorization.
		if (requestCode == 2 && resultCode == OAuthV2AuthorizeWebView.RESULT_CODE) {
			Bundle extras = data.getExtras();
			OAuthV2 oAuth = (OAuthV2) extras.getSerializable("oauth");
			getQQWeiboStrategy().oAuthV2AuthorizeComplete(oAuth);
		}
	}

}
