/*
 * Loads the channel's url in a WebView with JavaScript and zoom controls enabled, and shows page
 * progress as a percentage label that hides once loading completes. The channel comes from the
 * arguments set by instance, and rollback lets the host step back through the page history before
 * leaving.
 */
package com.elvedex.ycwb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.io.model.Chanel;

/**
 * web fragment
 */
public class WeiboFragment extends SherlockFragment{
	
	private static final String EXTRA_NAV = "extra_nav";
	private WebView mWebView;
	private TextView progressTextView;
	private Chanel mNav;

	public static WeiboFragment instance(Chanel nav) {
		WeiboFragment f = new WeiboFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_NAV, nav);
		f.setArguments(bundle);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weibo, null);
		mWebView = (WebView)view.findViewById(R.id.wv_weibo);
		progressTextView = (TextView) view.findViewById(R.id.tv_progress);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Requires the arguments set by instance; without them getArguments() is null.
		mNav = (Chanel)getArguments().getSerializable(EXTRA_NAV);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The label becomes visible only while progress is below 100 and is made INVISIBLE
				// at 100, so it keeps its layout space.
				if(!progressTextView.isShown()) {
					if(newProgress != 100) {
						progressTextView.setVisibility(View.VISIBLE);
					}
				}
				progressTextView.setText(new StringBuilder().append(newProgress).append("%").toString());
				if(newProgress == 100) {
					progressTextView.setVisibility(View.INVISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		
		mWebView.loadUrl(mNav.url);

	}
	
	/**
	 * Returns true when it stepped back in the page history and false when there was none, so the
	 * caller can handle back itself.
	 */
	public boolean rollback() {
		if(mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}

}
