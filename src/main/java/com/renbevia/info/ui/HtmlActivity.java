/*
 * Shows either a web page or an HTML string in a WebView, with back, forward and stop buttons and
 * a title-bar refresh. startWithExtras stores the content under extra_data and its kind under
 * extra_flag: 66049 for a Uri, 66050 for an HTML string. It also stores an optional title and a
 * hide-title switch. In onCreate, setupWebView configures the view first, then loadContent reads
 * those extras back. The web view client, chrome client and download listener receive this
 * activity. The back key walks the page history before leaving the screen.
 */
package com.renbevia.info.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.renbevia.app.AppContext;
import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.UrlConstants;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;
import com.renbevia.widget.TitleView;

public class HtmlActivity extends KFragmentActivity implements OnClickListener, OnTouchListener {

	/**
	 * 启动
	 * @param context
	 * @param url
	 */
	public static void start(Context context, Uri url) {
		// A plain Uri uses flag 66049, with no title and the title bar shown.
		HtmlActivity.startWithExtras(context, url, 66049, null, false);
	}

	/**
	 * 启动
	 * @param context
	 * @param content
	 * @param flag
	 * @param title
	 * @param hideTitle
	 */
	public static void startWithExtras(Context context, Object content, int flag, String title, boolean hideTitle){
		Intent intent = new Intent(context, HtmlActivity.class);
		// Any other flag stores no content extra, and loadContent's switch then loads nothing
		// because it has no default case.
		if(66049 == flag) {
			intent.putExtra("extra_data", (Uri)content);
		}else if(66050 == flag) {
			intent.putExtra("extra_data", (String)content);
		}
		intent.putExtra("extra_flag", flag);
		// A null title is stored as an empty string, which loadContent treats as no title, so the
		// layout's own text stays.
		intent.putExtra("extra_data1", (null == title) ? "" : title);
		intent.putExtra("extra_data2", hideTitle);
		context.startActivity(intent);
	}

	/** 标题栏 */
	private TitleView titleView = null;
	/** 浏览器 */
	WebView webView = null;
	/** 进度条 */
	ProgressBar progressBar = null;
	/** 后退 */
	ImageButton backButton = null;
	/** 前进 */
	ImageButton forwardButton = null;
	/** 停止 */
	ImageButton stopButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		int themeId = AppContext.getInstance().getSettings().getInt("theme_id", -1);
		if(-1 != themeId) {
			setTheme(themeId);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);
		titleView = (TitleView) ViewUtils.findView(this, R.id.html_title_layout);
		titleView.setOnClickListener(this);
		titleView.setTitleGravity(Gravity.CENTER);
		backButton = (ImageButton) ViewUtils.bindClick(this, R.id.html_menu_back, this);
		forwardButton = (ImageButton) ViewUtils.bindClick(this, R.id.html_menu_forward, this);
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		stopButton = (ImageButton) ViewUtils.bindClick(this, R.id.html_menu_stop, this);
		stopButton.setVisibility(View.GONE);
		webView = (WebView) ViewUtils.findView(this, R.id.webview);
		progressBar = (ProgressBar) ViewUtils.findView(this, R.id.html_progress);
		setupWebView();
		loadContent();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if(com.renbevia.app.R.id.titleView_home == id) { // 标题栏--返回
			finish();
		}else if(com.renbevia.app.R.id.titleView_menu == id) { // 标题栏--刷新
			webView.reload();
		}else if(R.id.html_menu_back == id) { // 菜单--后退
			webView.goBack();
		}else if(R.id.html_menu_forward == id) { // 菜单--前进
			webView.goForward();
		}else if(R.id.html_menu_stop == id) { // 菜单--停止
			webView.stopLoading();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the WebView still handles the event. Down and up only make sure
		// the touched view holds focus first.
		boolean result = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			if(false == v.hasFocus()) {
				v.requestFocus();
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() { // 是否支持后退
		// Back closes the activity only when the page history is empty.
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@SuppressLint("JavascriptInterface")
	private void setupWebView() {
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(this);
		// The sync manager must exist before CookieManager is used. Syncing afterwards writes the
		// token cookie before the first load.
		CookieSyncManager.createInstance(this);
		CookieManager manager = CookieManager.getInstance();
		manager.setAcceptCookie(true);
		// Stores the app token as a cookie for COOKIE_DOMAIN, so requests to that domain carry it.
		manager.setCookie(UrlConstants.COOKIE_DOMAIN, AppContext.getInstance().getToken());
		CookieSyncManager.getInstance().sync();
		webView.getSettings().setJavaScriptEnabled(true);
		// API 17 以下网页可经 JS 接口反射调用任意 Java 方法,只在 17 及以上提供 handler
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.addJavascriptInterface(new HtmlJsInterface(this), "handler");
		}
		// 更改User-agent
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; en-us; Nexus One Build/FRF91) "
				+ "AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new HtmlWebViewClient(this));
		webView.setWebChromeClient(new HtmlChromeClient(this));
		webView.setDownloadListener(new HtmlDownloadListener(this));
	}

	/**
	 * 加载内容
	 */
	private void loadContent() {
		if(null != getIntent()) {
			boolean hideTitle = getIntent().getBooleanExtra("extra_data2", false);
			if(hideTitle) {
				titleView.setVisibility(View.GONE);
			}
			// A missing flag defaults to 66049, so a Uri is then expected under extra_data.
			int flag = getIntent().getIntExtra("extra_flag", 66049);
			String title = getIntent().getStringExtra("extra_data1");
			if(!TextUtils.isEmpty(title)) {
				titleView.setTitleText(title);
			}
			switch(flag) {
			case 66049: // 网址
				Uri url = getIntent().getParcelableExtra("extra_data");
				AppLogger.debug("load url =>>" + url.toString());
				webView.loadUrl(url.toString());
				break;
			case 66050: // html
				String html = getIntent().getStringExtra("extra_data");
				// With a null base URL, the page loads from a blank origin, and relative links in
				// the HTML have nothing to resolve against.
				webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				break;
			}
		}
	}
}
