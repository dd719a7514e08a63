/*
 * Shows one advert in a WebView. instance stores the advert URL and title as arguments; onCreate
 * reads them and enables the options menu. After the activity is created, and on each refresh,
 * LoadAdvertAsnycTask fetches the advert's JSON off the UI thread; onPostExecute either shows an
 * error toast or hands the result to loadNetworkHotAd, which renders type "0" as built HTML and
 * loads type "1" as a URL. The progress bar is driven both by the task and by the WebView's load
 * progress. The single menu item saves the advert's URL and title as a collect entry of type "ad".
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.impl.IRefreshAbility;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.AdvertContent;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.ui.menu.CollectCommand;
import com.elvedex.ycwb.utils.HtmlUtil;
import com.elvedex.ycwb.utils.ToastUtil;

public class AdvertContentFragment extends SherlockFragment implements IRefreshAbility{
	
	private static final String TAG = "AdvertContentFragment";
	
	/**
	 * Argument keys; AdvertDisplayFragment builds its bundle with the same keys.
	 */
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";

	private String advertUrl;  //广告页的URL
	private String advertTitle; //广告的名字
	
	private WebView wv_advert; //显示广告页的WebView组件
	private ProgressBar pb_loading; //显示等待的组件

	public static AdvertContentFragment instance(final String advertUrl, final String advertTitle){
		AdvertContentFragment f = new AdvertContentFragment();
		Bundle b = new Bundle();
		b.putString(EXTRA_URL, advertUrl);
		b.putString(EXTRA_TITLE, advertTitle);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * The bundle is used as given, so it must carry EXTRA_URL and EXTRA_TITLE for onCreate to
	 * read.
	 */
	public static AdvertContentFragment instance(final Bundle b){
		AdvertContentFragment f = new AdvertContentFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//参数:
		//a.广告的URL
		//b.广告的名字
		advertUrl = this.getArguments().getString(EXTRA_URL);
		advertTitle = this.getArguments().getString(EXTRA_TITLE);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_advert_content, null);
		wv_advert = (WebView) view.findViewById(R.id.wv_advert);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		// Setting a WebViewClient makes links load inside this WebView instead of being handed to
		// another app.
		wv_advert.setWebViewClient(new WebViewClient());
		wv_advert.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Any progress below 100 shows the spinner; reaching 100 hides it.
				if(newProgress < 100){
					pb_loading.setVisibility(View.VISIBLE);
				}else{
					pb_loading.setVisibility(View.INVISIBLE);
				}
			}
			
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//执行异步加载任务
		new LoadAdvertAsnycTask().execute(advertUrl);
	}
	
    /**
     * 加载网络广告类
     */
    private void loadNetworkHotAd(AdvertContent adContent) {
    	// 0代表原生，1代表链接地址
		if("0".equals(adContent.type)){
			// The page markup is built by HtmlUtil from the advert fields.
			wv_advert.loadDataWithBaseURL(null, HtmlUtil.bulidAdHtml(adContent), "text/html", null, null);
		}else if("1".equals(adContent.type)){
			wv_advert.loadUrl(URLUtil.isNetworkUrl(adContent.data) ? adContent.data : "http://" + adContent.data);
		}
    }

    /*
	 * 异步加载广告内容
	 */
	private class LoadAdvertAsnycTask extends AsyncTaskEx<String, Void, AdvertContent> {

		@Override
		protected AdvertContent doInBackground(String... adsUrl) {
			// Only the first URL is used; a null result is treated as a fetch failure in
			// onPostExecute.
			return JsonFetcher.fetcherAdvertContent(adsUrl[0]);
		}

		@Override
		protected void onPostExecute(AdvertContent result) {
			// pb_loading is null until onCreateView has run.
			if(pb_loading != null){
				pb_loading.setVisibility(View.INVISIBLE);
			}
			if (result == null) {
				L.e(TAG, "由于网络原因,无法获取广告的JSON数据");
				ToastUtil.showShortTimeMsg(R.string.error_can_not_fetcher_data);
			} else {
				loadNetworkHotAd(result);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (pb_loading != null) {
				pb_loading.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void refresh() {
		// Each refresh starts a new, independent task for the same URL.
		new LoadAdvertAsnycTask().execute(advertUrl);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The item id 0 is the one onOptionsItemSelected handles.
		menu.add(Menu.NONE, 0, Menu.NONE, this.getString(R.string.menu_collect));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case 0 :
				Collect collect = new Collect();
				// Time is stored in epoch milliseconds.
				collect.time = System.currentTimeMillis();
				collect.url = advertUrl;
				collect.type = "ad";
				collect.title = this.advertTitle;
				new CollectCommand(getActivity(), collect).execute();
				
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
}
