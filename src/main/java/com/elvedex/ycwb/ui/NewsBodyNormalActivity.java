/*
 * Displays one news article in a web view and drives its bottom toolbar. initData picks a mode
 * from the extra_tag extra: type 1 loads the article page URL directly, while types 2 and 3 fetch
 * a NewsBodyNormal in an AsyncTask and render it through NewsHtmlBuilder. Scroll callbacks and a
 * touch listener share scrollY, remainingScroll and toolbarVisible, so the toolbar shows at the
 * top or bottom and hides 500 ms after a touch lifts mid-page. The bar's buttons open comments,
 * share, save to the collection cache, or retry a failed load.
 */
package com.elvedex.ycwb.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.util.NewsHtmlBuilder;
import com.elvedex.ycwb.utils.ToastUtil;
import com.renbevia.app.AppContext;
import com.renbevia.app.FontSize;
import com.renbevia.app.ImageShareListener;
import com.renbevia.app.util.ActivityUtils;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ImageUtils;
import com.renbevia.app.util.ShareTextUtils;
import com.renbevia.app.util.SystemUtils;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.bean.NewsBodyNormal;
import com.renbevia.info.bean.NewsItemNormal;
import com.renbevia.info.framwork.AdapterFragmentActivity;
import com.renbevia.info.module.dbcache.CollectionDBField;
import com.renbevia.info.module.dbcache.DbCacheManager;
import com.renbevia.info.utils.ShareHelper;
import com.renbevia.info.utils.UrlUtils;
import com.renbevia.widget.ScrollListener;
import com.renbevia.widget.ScrollWebView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class NewsBodyNormalActivity extends AdapterFragmentActivity implements View.OnClickListener, ImageShareListener, ScrollListener {
	private LinearLayout bottomBar = null;
	RelativeLayout loadingLayout = null;
	private ScrollWebView webView = null;

	private TextView titleText = null;
	private TextView sourceText = null;
	private TextView commentCountText = null;

	/**
	 * Tracks whether the toolbar is meant to be shown; hideToolbar clears it even when the bar
	 * stays visible.
	 */
	boolean toolbarVisible = true;
	boolean hideOnScroll = true;
	/**
	 * scrollY and remainingScroll are written by onScrollChanged and read by the delayed runnable
	 * from postDelayed.
	 */
	int scrollY = 0;
	int remainingScroll = 0;

	/**
	 * Holds the ordinal of a WebSettings.TextSize value, not a pixel size; initViews maps it back
	 * through FontSize.toTextSize.
	 */
	private int fontSize = FontSize.defaultLevel;

	boolean needsReload = false;
	private boolean toolbarAutoHide = true;

	private String url = "";
	private int type = 1;
	NewsBodyNormal body = null;
	private NewsItemNormal item = null;
	List<String> imageUrls = null;
	private SharedPreferences prefs = null;

	/**
	 * Type 3 carries a NewsItemNormal under "extra_data"; types 1 and 2 carry a String url there
	 * (or, from here, the item).
	 */
	public static void start(Activity activity, int type, NewsItemNormal data){
		Intent intent = new Intent(activity, NewsBodyNormalActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("extra_tag", type);
		extras.putSerializable("extra_data", data);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		ActivityUtils.beforeCreate(this);
		super.onCreate(savedInstanceState);
		prefs = AppContext.getInstance().getSettings();
		// A stored theme is applied before setContentView so the inflated layout uses it; -1 means
		// none was saved and the default theme stays.
		int themeId = prefs.getInt("theme_id", -1);
		if(-1 != themeId){
			setTheme(themeId);
		}
		setContentView(R.layout.activity_newsbody_normal);

		loadingLayout = ViewUtils.findView(this, R.id.theme_loading_view);
		ViewUtils.bindClick(this, R.id.btn_refresh, this);
		bottomBar = (LinearLayout)findViewById(R.id.bar_newsbody);
		ViewUtils.bindClick(this, R.id.id_btn_back, this);
		ViewUtils.bindClick(this, R.id.id_btn_comment, this);
		ViewUtils.bindClick(this, R.id.id_btn_share, this);
		ViewUtils.bindClick(this, R.id.id_btn_collect, this);
		// Order matters: initViews reads fontSize, and initData needs the web view that initViews
		// looks up.
		loadFontSize();
		initViews();
		initData();
	}

    @Override
    public void onResume() {
        super.onResume();
        needsReload = false;
    }

	private void loadFontSize(){
		fontSize = app.getSettings().getInt("font_size", FontSize.toTextSize(16).ordinal());
	}

	private void initData(){
		if(this.getIntent() != null){
			Bundle extras = this.getIntent().getExtras();
			// A missing extra_tag reads as 0, which matches no branch, so nothing loads.
			type = extras.getInt("extra_tag");
			AppLogger.debug("initData =>>  mType =" + type);
			// Type 1 loads the page url directly in the web view; types 2 and 3 fetch the body
			// data and render it locally. Share and collect read item for every type.
			if(1 == type){
				item = toItem(extras.getSerializable("extra_data"));
				url = item.url;
				webView.loadUrl(UrlUtils.toPageUrl(url));
			}else if(2 == type){
				item = toItem(extras.getSerializable("extra_data"));
				url = item.url;
				loadUrl(UrlUtils.toDataUrl(url), false);
			}else if(3 == type){
				item = (NewsItemNormal)extras.getSerializable("extra_data");
				if(null != item){
					url = item.url;
					loadUrl(UrlUtils.toDataUrl(url), false);
				}
			}
		}
	}

	/** 类型 1、2 只带地址时,由地址做成条目 */
	private static NewsItemNormal toItem(Serializable data){
		if(data instanceof NewsItemNormal){
			return (NewsItemNormal)data;
		}
		NewsItemNormal item = new NewsItemNormal();
		// Anything else is cast to String; a null extra gives an item whose url is null.
		item.url = (String)data;
		return item;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initViews(){
		webView = (ScrollWebView) findViewById(R.id.mid_page_cotent);
		titleText = ViewUtils.findView(this, R.id.titleText);
		sourceText = ViewUtils.findView(this, R.id.sourceText);
		commentCountText = ViewUtils.findView(this, R.id.commentText);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setTextSize(FontSize.toTextSize(fontSize));
		// On Honeycomb and later the view renders in software at high priority, and LOAD_NO_CACHE
		// replaces the LOAD_DEFAULT set above.
		if (SystemUtils.hasHoneycomb()) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);		
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);	
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	
		}
		// A plain WebViewClient keeps link navigation inside this web view instead of handing URLs
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setOnTouchListener(new NewsBodyOnTouchListener(this));
		webView.setOnCustomScrollChanged(this);
	}

	final void hideToolbar() {
		toolbarVisible = false;

		if (toolbarAutoHide) {
			bottomBar.setVisibility(View.GONE);
		}
	}

	final void showToolbar() {
		toolbarVisible = true;
		bottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// The checks are separate ifs, not else-ifs; each button id matches at most one.
		if(R.id.id_btn_back == view.getId()){
			finish();
		}
		
		if(R.id.id_btn_comment == view.getId()){
			// body is set only when a data load completes, so it is null for type 1 and until
			// loading finishes.
			CommentActivity.start(this, body);
		}

		if(R.id.id_btn_share == view.getId()){
			final String title = this.item.title;
			// The share text is just the title; the image URL is the first extracted image, if
			// there is one.
			String text = title;

			String imageUrl = null;
			if(null != imageUrls && imageUrls.size() > 0){
				imageUrl = imageUrls.get(0);
			}
			new ShareHelper(this, title, text, UrlUtils.toShareUrl(item.url, false), ImageUtils.getImagePath(this, item.pic), imageUrl).share();
		}

		if(R.id.id_btn_collect == view.getId()){
			// The whole item is saved as JSON, keyed by the page url; on SQLException only a stack
			// trace is printed and no toast appears.
			String cacheString = ShareTextUtils.toJson(item);
			try {
				DbCacheManager.save(url, cacheString, CollectionDBField.NORMAL);
				ToastUtil.showShortTimeMsg("收藏成功");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if(R.id.btn_refresh == view.getId()){
			// Undoes the failure state from loadUrl: the loading layout's first child is shown
			// again and its second hidden before the data is fetched anew.
			loadingLayout.getChildAt(0).setVisibility(View.VISIBLE);
			loadingLayout.getChildAt(1).setVisibility(View.GONE);
			loadUrl(UrlUtils.toDataUrl(url), true);
		}
	}

	@Override
	public void onScrollChanged(final int l, final int t,
			final int oldl, final int oldt) {
		int webViewContentHeight = webView.getContentHeight();
		float webViewScale = webView.getScale();
		int webViewHeight = webView.getHeight();
		scrollY = webView.getScrollY();

		float webViewContentHeightPixels = webViewScale * webViewContentHeight;

		// The unscrolled distance in pixels; the int cast truncates, so a leftover under 1 px
		// counts as 0. E.g. content 1000 at scale 1.5 is 1500 px; with height 800 and scrollY 700
		// it is 0, so the toolbar shows, as it also does at scrollY 0.
		remainingScroll = (int) (webViewContentHeightPixels - webViewHeight - scrollY);
		if (scrollY == 0 || remainingScroll == 0) {
			showToolbar();
		}
	}

	/**
	 * Runs 500 ms after a touch lifts: the toolbar hides if the page is scrolled down at all, but
	 * the bottom check runs second, so at the very bottom it ends up shown.
	 */
	final void postDelayed() {
		scheduleTask(new Runnable() {
			public void run() {
				// check for scrolldown
				if (hideOnScroll && scrollY > 0) {
					hideToolbar();
				}

				// check for scrollbottom
				if (remainingScroll == 0) {
					showToolbar();
				}
			}
		}, 500L);	
	}

	/**
	 * Both detectors report to this same listener; onTouch feeds touches on the left half of the
	 * view to one and the rest to the other, with long press off in each.
	 */
	class NewsBodyOnTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		final GestureDetector mGestureDetectorLeft;
		final GestureDetector mGestureDetectorRight;

		public NewsBodyOnTouchListener(Context currentContext){
			mGestureDetectorLeft = new GestureDetector(currentContext, this);
			mGestureDetectorLeft.setIsLongpressEnabled(false);
			mGestureDetectorRight = new GestureDetector(currentContext, this);
			mGestureDetectorRight.setIsLongpressEnabled(false);
		}

		public final boolean onTouch(View view, MotionEvent event) {
			if (event.getX() < ((view.getWidth() / 2))) {
				mGestureDetectorLeft.onTouchEvent(event);
			} else {
				mGestureDetectorRight.onTouchEvent(event);
			}
			// 松手后延时检查滚动位置(下滚则隐藏底部栏)
			if (event.getAction() == MotionEvent.ACTION_UP) {
				postDelayed();
			}
			// Returning false leaves the event unconsumed, so the web view still scrolls and
			// handles taps.
			return false;
		}

		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				final float velocityX, final float velocityY) {

			// Passes for slow horizontal flings (|vx| under 800) or when |vy| exceeds a fifth of
			// |vx|; the inner test passes for |vy| over 800 or |vx| above a fifth of |vy|. E.g. vx
			// 100 with vy 1000 passes both, yet the bar shows only if it is hidden and auto-hide
			// is off.
			if (Math.abs(velocityX) < 800
					|| ((int) Math.abs(velocityY)) > ((int) (Math
							.abs(velocityX) * 0.20f))) {

				if (Math.abs(velocityY) > 800
						|| ((int) Math.abs(velocityX)) > ((int) (Math
								.abs(velocityY) * 0.20f))) {
					if (!toolbarVisible && !toolbarAutoHide) {
						showToolbar();
					}
				}

			}

			return false;

		}
	}

	private void loadUrl(final String url, boolean reload){
		loadingLayout.setVisibility(View.VISIBLE);
		execute(new AsyncTask<Void, Void, Void>() {
			private NewsBodyNormal content = null;
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A VSNetworkException is only printed, leaving content null, which
					// onPostExecute treats as a failure.
					content = NewsDataRequest.request(NewsBodyNormalActivity.this, url, JsonReqName.newsbody, NewsBodyNormal.class);
				} catch (VSNetworkException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the UI thread; body is replaced even by null, so a failed reload clears
				// the body the comment button passes on.
				NewsBodyNormalActivity.this.body = this.content;
				if(null != content && null != content.content){
					renderBody(content);
					loadingLayout.setVisibility(View.GONE);
				}else{
					loadingLayout.getChildAt(0).setVisibility(View.GONE);
					loadingLayout.getChildAt(1).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void renderBody(NewsBodyNormal body){
		titleText.setText(TextUtils.isEmpty(body.content.title) ? "" : body.content.title);
		// Time plus a space, then the source: time "10:00" and source "S" give "10:00 S", and an
		// empty time gives only the source.
		sourceText.setText(
				new StringBuilder(TextUtils.isEmpty(body.content.time) ? "" : body.content.time + " ").append(TextUtils.isEmpty(body.content.source) ? "" : body.content.source).toString()
				);
		commentCountText.setText(new StringBuilder().append(body.content.comments).append("跟帖").toString());
		commentCountText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		String bodyContent = NewsHtmlBuilder.build(body);
		if(null == imageUrls){
			imageUrls = new ArrayList<String>();
		}
		// Taken from the same HTML loaded below, so sharing uses the first image of the rendered
		// article.
		imageUrls = NewsHtmlBuilder.extractImages(bodyContent);
		webView.loadDataWithBaseURL(null, bodyContent, "text/html", "utf-8", null);
	}
}
