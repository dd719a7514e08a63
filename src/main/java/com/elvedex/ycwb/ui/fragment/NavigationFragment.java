/*
 * Shows the channel list as HTML in a WebView and opens a channel when a link in that page is
 * tapped. The channel list is fetched once into a static field shared by all instances. refresh
 * starts the same task without clearing that field. Once a fetch has succeeded, later loads only
 * rebuild the HTML. Tapped links do not navigate the WebView. Instead, startActivity reads numbers
 * from the end of the link and passes the matching channels to NavigationHomeActivity.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.ui.NavigationHomeActivity;
import com.elvedex.ycwb.utils.HtmlUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 频道片段
 * 
 */
public class NavigationFragment extends SherlockFragment implements
		IRefreshAbility {
	public final String TAG = getClass().getName();
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;
	/**
	 * Static and never reset in this class, so a successful fetch is reused by every later load
	 * and instance.
	 */
	private static List<Chanel> navs;
	private WebView mWebView;
	private ProgressBar mProgressBar;

	public static NavigationFragment instance() {
		return new NavigationFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.fragment_setting_navigation, null);
		mWebView = (WebView) layout.findViewById(R.id.wv_navigation);
		mProgressBar = (ProgressBar) layout.findViewById(R.id.pb_loading);
		return layout;
	}

	private String navHtml = null;

	class LoadAsyncTaskEx extends AsyncTaskEx<String, Integer, Integer> {

		protected Integer doInBackground(String... params) {
			if (navs == null) {
				Navigation navigationTop = HttpFetcher.fetcher(params[0],
						Navigation.class);
				navs = navigationTop == null ? null : navigationTop.nav;
			}
			// SUCCESS and FAIL depend only on whether a channel list is available. A failed fetch
			// leaves the field null, so the next load fetches again.
			return navs != null ? SUCCESS : FAIL;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case SUCCESS:
				mProgressBar.setVisibility(View.INVISIBLE);
				navHtml = HtmlUtil.buildNavigation2(navs);
				L.i(TAG, "navHtml-->" + navHtml);
				// The HTML is built locally from the channel list and loaded with no base URL.
				mWebView.loadDataWithBaseURL(null, navHtml, "text/html",
						"UTF-8", null);
				break;
			case FAIL:
				mProgressBar.setVisibility(View.INVISIBLE);
				ToastUtil
						.showLongTimeMsg(getString(R.string.error_can_not_connect_server));
				break;
			default:
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress bar is shown while a page loads and hidden once progress reaches
				// 100.
				if (newProgress == 100)
					mProgressBar.setVisibility(View.INVISIBLE);
				else
					mProgressBar.setVisibility(View.VISIBLE);
			}
		});

		mWebView.setWebViewClient(new NewWebClient());
		new LoadAsyncTaskEx()
				.execute("http://wap.news.example/portal/indexNavigation.do?tstag=t");
	}

	class NewWebClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.i(TAG, "shouldOverrideUrlLoading->" + url);
			// Every link tap goes to startActivity. Returning true keeps the WebView from
			// navigating to the URL itself.
			startActivity(url);
			return true;
		}
	}

	/**
	 * 从链接末尾依次解析 module、id、pid（以&分隔），并打开对应频道
	 */
	private void startActivity(String url) {
		ArrayList<Chanel> list = new ArrayList<Chanel>();
		// The link must end in three integers separated by "&". Otherwise parsing or substring
		// throws. For example, a tail of "&5&12&3" gives module 3, id 12 and pid 5.
		int module = Integer.parseInt(url.substring(url.lastIndexOf("&") + 1));
		url = url.substring(0, url.lastIndexOf("&"));
		int id = Integer.parseInt(url.substring(url.lastIndexOf("&") + 1));

		url = url.substring(0, url.lastIndexOf("&"));
		int pid = Integer.parseInt(url.substring(url.lastIndexOf("&") + 1));

		url = url.substring(0, url.lastIndexOf("&"));
		// Only channels of the same module are considered. A channel with the matching id is put
		// at the front. Other channels with the same pid are appended in list order. For example,
		// with id 12 and pid 5, the channels 12, 13 and 14 that share pid 5 yield 12, 13, 14.
		for (Chanel nav : navs)
			if (nav.module == module)
				if (nav.id == id && nav.pid == pid)
					list.add(0, nav);
				else if (nav.id == id)
					list.add(0, nav);
				else if (nav.pid == pid && nav.id != id)
					list.add(nav);
		NavigationHomeActivity.launch(getActivity(), list);
	}

	/**
	 * Because navs is not cleared here, this only refetches if the earlier fetch failed. Otherwise
	 * it re-renders the cached list.
	 */
	public void refresh() {
		new LoadAsyncTaskEx()
				.execute("http://wap.news.example/portal/indexNavigation.do?tstag=t");
	}
}
