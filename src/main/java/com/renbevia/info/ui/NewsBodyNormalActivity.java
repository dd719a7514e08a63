/*
 * Shows one news article in a WebView, framed by a title bar and a bottom menu for home, comments,
 * sharing, collecting and font size. The launch tag decides how content arrives: a page URL is
 * loaded directly, or content is fetched by LoadContentTask. renderBody turns a NewsBodyNormal
 * into HTML for the WebView and records its image URLs for sharing. Scrolling to either end of the
 * page calls showBars, while hideBars follows the adapter's float-menu setting. The chosen font
 * size is saved in the app settings and read back on the next start.
 */
package com.renbevia.info.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbevia.app.AppContext;
import com.renbevia.app.FontSize;
import com.renbevia.app.ImageShareListener;
import com.renbevia.app.adapter.ItemAdapter;
import com.elvedex.ycwb.util.NewsHtmlBuilder;
import com.elvedex.ycwb.utils.ToastUtil;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ImageUtils;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.SystemUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.info.bean.NewsBodyNormal;
import com.renbevia.info.bean.NewsItemNormal;
import com.renbevia.info.framwork.AdapterFragmentActivity;
import com.renbevia.info.module.dbcache.CollectionDBField;
import com.renbevia.info.module.dbcache.DbCacheManager;
import com.renbevia.info.ui.adapter.NormalAdapter;
import com.renbevia.info.utils.ShareHelper;
import com.renbevia.info.utils.UrlUtils;
import com.renbevia.widget.ListDialog;
import com.renbevia.widget.ScrollListener;
import com.renbevia.widget.TitleView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻浏览
 * </p>
 * 
 * 
 */

@TargetApi(11)
public class NewsBodyNormalActivity extends AdapterFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, ImageShareListener,
		ScrollListener {

	TitleView titleView = null;
	private LinearLayout bottomMenu = null;
	RelativeLayout loadingLayout = null;
	private com.renbevia.widget.ScrollWebView webView = null;
	/**
	 * menuVisible follows the last hideBars or showBars call. scrollY and bottomOffset hold the
	 * latest values computed in onScrollChanged.
	 */
	boolean menuVisible = true, barsShown = true;
	int scrollY = 0, bottomOffset = 0;
	/**
	 * Once the user picks a size, this holds a WebSettings.TextSize ordinal, which
	 * FontSize.toTextSize turns back into a TextSize for the WebView.
	 */
	int fontSize = FontSize.defaultLevel;
	boolean needsReload = false;
	/**
	 * When false, hideBars records the state but leaves both bars on screen.
	 */
	private boolean floatMenuEnabled = true;
	private NormalAdapter normalAdapter;
	private String url = "";
	private int type = 1;
	NewsBodyNormal newsBody = null;
	// 用于缓存
	private NewsItemNormal newsItem = null;
	// 用于分享
	List<String> imageUrls = null;
	private SharedPreferences preferences;

	/**
	 * "extra_data" is a NewsItemNormal for every tag.
	 */
	public static void start(Activity activity, int tag,
			NewsItemNormal newsItem) {
		Intent intent = new Intent(activity, NewsBodyNormalActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("extra_tag", tag);
		bundle.putSerializable("extra_data", newsItem);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		preferences = AppContext.getInstance().getSettings();
		// A value of -1 means no theme was saved. setTheme has to run before setContentView so the
		// layout inflates with the stored theme.
		int themeId = preferences.getInt("theme_id", -1);
		if (-1 != themeId) {
			setTheme(themeId);
		}
		setContentView(R.layout.activity_newsbody_info);
		titleView = (TitleView) ViewUtils.findView(this,R.id.newsbody_normal_title_layout);
		titleView.getTitle().setGravity(Gravity.CENTER);
		titleView.setOnClickListener(this);
		loadingLayout = (RelativeLayout) ViewUtils.findView(this, R.id.load_ing);
		ViewUtils.bindClick(this, R.id.load_ing_empty, this);
		bottomMenu = (LinearLayout) findViewById(R.id.newsbody_normal_bottom_menu);
		ViewUtils.bindClick(this, R.id.newsbody_normal_home, this);
		ViewUtils.bindClick(this, R.id.newsbody_normal_comment, this);
		ViewUtils.bindClick(this, R.id.newsbody_normal_share, this);
		ViewUtils.bindClick(this, R.id.newsbody_normal_collect, this);
		ViewUtils.bindClick(this, R.id.newsbody_normal_font, this);
		// The order matters here: initWebView reads fontSize, and loadIntentData calls
		// webView.loadUrl.
		loadFontSize();
		initWebView();
		loadIntentData();
		// An adapter the base class already holds is reused; otherwise a new NormalAdapter is made
		// and given the saved state.
		if (getAdapter() != null && getAdapter() instanceof NormalAdapter) {
			normalAdapter = (NormalAdapter) getAdapter();
		}
		if (normalAdapter == null) {
			normalAdapter = new NormalAdapter(this);
			normalAdapter.onCreate(savedInstanceState);
		}
		floatMenuEnabled = normalAdapter.isEnableFloatMenu();
	}

	@Override
	public void onResume() {
		super.onResume();
		// needsReload is cleared each time the screen comes back to the foreground.
		needsReload = false;
	}

	private void loadFontSize() {
		fontSize = app.getSettings()
				.getInt("font_size", FontSize.defaultLevel);
	}

	private void loadIntentData() {
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			type = bundle.getInt("extra_tag");
			AppLogger.debug("initData =>>  mType =" + type);
			// Tag 1 loads the page URL straight into the WebView; tags 2 and 3 fetch the content
			// URL through loadContent. newsItem is what share and collect read.
			newsItem = (NewsItemNormal) bundle.getSerializable("extra_data");
			if (1 == type) {
				url = newsItem.url;
				webView.loadUrl(UrlUtils.toPageUrl(url));
			} else if (2 == type) {
				url = newsItem.url;
				loadContent(UrlUtils.toDataUrl(url), false);
			} else if (3 == type) {
				// Only this tag checks for a null item. A null item leaves url empty and starts no
				// load, and an unknown tag also loads nothing.
				if (newsItem != null) {
					url = newsItem.url;
					loadContent(UrlUtils.toDataUrl(url), false);
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (com.renbevia.widget.ScrollWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// On Honeycomb and later, this cache mode is replaced by LOAD_NO_CACHE just below.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setTextSize(FontSize.toTextSize(fontSize));
		if (SystemUtils.hasHoneycomb()) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.getSettings().setRenderPriority(
					WebSettings.RenderPriority.HIGH);
			webView.getSettings().setCacheMode(
					WebSettings.LOAD_NO_CACHE);
		}

		webView.setWebViewClient(new NewsWebViewClient(this));

		// Touch events go to WebTouchListener, and scroll changes come back to onScrollChanged in
		// this activity.
		webView.setOnTouchListener(new WebTouchListener(this, this));
		
		webView.setOnCustomScrollChanged(this);
	}

	final void hideBars() {
		// The flag is cleared even when the float menu is disabled and the bars stay visible.
		menuVisible = false;
		if (!floatMenuEnabled) {
			return;
		}
		titleView.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
	}

	final void showBars() {
		menuVisible = true;
		titleView.setVisibility(View.VISIBLE);
		bottomMenu.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// title bar buttons
		if (com.renbevia.app.R.id.titleView_home == v.getId()) {
			finish();
		} else if (com.renbevia.app.R.id.titleView_menu == v.getId()) {
			// Children 0 and 1 of the loading layout are picked by position, so this depends on
			// the layout's child order. This branch and the empty-view tap both reload with
			// refresh set to true.
			loadingLayout.getChildAt(0).setVisibility(View.VISIBLE);
			loadingLayout.getChildAt(1).setVisibility(View.GONE);
			loadContent(UrlUtils.toDataUrl(url), true);
		} else if (R.id.load_ing_empty == v.getId()) {
			loadingLayout.getChildAt(0).setVisibility(View.VISIBLE);
			loadingLayout.getChildAt(1).setVisibility(View.GONE);
			loadContent(UrlUtils.toDataUrl(url), true);
		} else if (R.id.newsbody_normal_home == v.getId()) {
			if (normalAdapter != null) {
				normalAdapter.backHome(this);
			}
		} else if (R.id.newsbody_normal_comment == v.getId()) {
			CommentActivity.start(this, newsBody);
		} else if (R.id.newsbody_normal_share == v.getId()) {
			String imageUrl = null;
			// The first image found by renderBody is shared. Before any body has rendered, or when
			// it found no images, null is passed instead.
			if (imageUrls != null && imageUrls.size() > 0) {
				imageUrl = imageUrls.get(0);
			}
			new ShareHelper(this, newsItem.title, newsItem.title,
					UrlUtils.toShareUrl(newsItem.url, false),
					ImageUtils.getImagePath(this, newsItem.pic), imageUrl).share();
		} else if (R.id.newsbody_normal_collect == v.getId()) {
			// The item is stored as JSON, keyed by its URL. On SQLException the stack trace is
			// printed and no toast appears.
			String content = ShareTextUtils.toJson(newsItem);
			try {
				DbCacheManager.save(url, content, CollectionDBField.NORMAL);
				ToastUtil.showShortTimeMsg("收藏成功");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (R.id.newsbody_normal_font == v.getId()) {
			showFontSizeDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WebSettings.TextSize size = WebSettings.TextSize.NORMAL;
		// Positions follow the entry order in showFontSizeDialog. TextSize ordinals run from
		// SMALLEST 0 to LARGEST 4, so picking the first entry stores 4.
		switch (position) {
		case 0:
			size = WebSettings.TextSize.LARGEST;
			break;
		case 1:
			size = WebSettings.TextSize.LARGER;
			break;
		case 2:
			size = WebSettings.TextSize.NORMAL;
			break;
		case 3:
			size = WebSettings.TextSize.SMALLER;
			break;
		case 4:
			size = WebSettings.TextSize.SMALLEST;
			break;
		default:
			break;
		}
		fontSize = size.ordinal();
		// commit writes the setting synchronously, so loadFontSize reads it on the next launch.
		app.getSettings().edit()
				.putInt("font_size", fontSize).commit();
		webView.getSettings().setTextSize(size);
		((ItemAdapter) view.getTag()).notifyDataSetInvalidated();
	}

	// Shows the bars again when the page is scrolled to its top or bottom.
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		int contentHeight = webView.getContentHeight();
		float scale = webView.getScale();
		int webViewHeight = webView.getHeight();
		scrollY = webView.getScrollY();
	
		// This is the distance left to the bottom in pixels. For example, content height 2000 at
		// scale 1.5 gives 3000; minus a view height of 800 and a scrollY of 2200, that leaves 0,
		// so the bars show. Only an exact 0 at either end matches.
		bottomOffset = (int) (contentHeight * scale - webViewHeight - scrollY);
		if (scrollY == 0 || bottomOffset == 0) {
			showBars();
			return;
		}
	}

	final void postDelayedRefresh() {
		// Runs RefreshTask after 500 ms through the base class's scheduleTask.
		scheduleTask(new RefreshTask(this), 500L);
	}

	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	private void showFontSizeDialog() {
		// The entry order has to match the position switch in onItemClick.
		List<String> items = new ArrayList<String>();
		items.add("特大号");
		items.add("大号");
		items.add("中号");
		items.add("小号");
		items.add("特小号");
		ListDialog<String> fontMenu = new FontSizeDialog(this,
				this, items);

		// This local header view shadows the titleView field and is inflated with no parent.
		LinearLayout titleView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.dialog_with_title, null);
		((TextView) ViewUtils.findView(titleView, android.R.id.title))
				.setText("正文字体");
		fontMenu.setTitleView(titleView);
		fontMenu.setOnItemClickListener(this);
		fontMenu.setItems(items);
		fontMenu.show();
	}

	@SuppressWarnings({ "deprecation"})
	private void loadContent(String url, boolean refresh) {
		// The loading overlay is shown before LoadContentTask runs for the given URL.
		loadingLayout.setVisibility(View.VISIBLE);
		execute(new LoadContentTask(this, url));
	}

	void renderBody(NewsBodyNormal newsBody) {
		String contentHtml = NewsHtmlBuilder.build(newsBody);
		if(imageUrls == null)
			imageUrls = new ArrayList<String>();
		// Replaces imageUrls with the images found in the built HTML; the share button reads the
		// first entry.
		imageUrls = NewsHtmlBuilder.extractImages(contentHtml);
		
		// Because the base URL is null, relative links in the HTML resolve against about:blank.
		webView.loadDataWithBaseURL(null, contentHtml, "text/html", "utf-8", null);
	}

}
