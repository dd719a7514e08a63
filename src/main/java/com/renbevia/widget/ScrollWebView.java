/*
 * A WebView that forwards each scroll change to an optional ScrollListener. It can take a
 * background resource from the first ScrollWebViewStyle attribute.
 */
package com.renbevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.renbevia.app.R;

public class ScrollWebView extends WebView {
	private int backgroundRes = 0;
	private ScrollListener scrollListener = null;

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ScrollWebViewStyle, defStyle, 0);

		// -1 is the fallback when the attribute is absent, which leaves the default background.
		backgroundRes = a.getResourceId(0, -1);
		a.recycle();
		if (-1 != backgroundRes) {
			setBackground(backgroundRes);
		}
	}

	public ScrollWebView(Context context) {
		this(context, null);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (null != scrollListener) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * This overloads View.setBackground with a resource id; the constructor calls it when the
	 * style supplies one.
	 */
	public void setBackground(int resId) {
		setBackgroundColor(android.graphics.Color.TRANSPARENT);
		setBackgroundResource(resId);
	}

	public void setOnCustomScrollChanged(ScrollListener listener) {
		scrollListener = listener;
	}
}
