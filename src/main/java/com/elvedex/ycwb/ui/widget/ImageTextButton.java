/*
 * Button-like FrameLayout stacking an icon ImageView and a right-aligned TextView label. Every
 * constructor builds both with a default icon and the label "订阅" at 12.5 sp, and the setters later
 * swap the icon or the label.
 */
package com.elvedex.ycwb.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvedex.ycwb.R;

public class ImageTextButton extends FrameLayout {
	private static final String TAG = "ImageTextButton";
	private ImageView mView;
	private TextView mText;

	public ImageTextButton(Context context) {
		super(context);
		mView = null;
		mText = null;
		buildViews(context);
	}

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mView = null;
		mText = null;
		buildViews(context);
	}

	public ImageTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mView = null;
		mText = null;
		buildViews(context);
	}

	private void buildViews(Context context) {
		mView = new ImageView(context);
		mText = new TextView(context);
		setImageResource(R.drawable.btn_chanelcenter_rss);
		mView.setPadding(0, 0, 0, 0);

		setText("订阅");
		mText.setTextSize(12.5F);
		mText.setPadding(0, 0, 10, 0);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT);
		mText.setLayoutParams(layoutParams);
		setClickable(true);
		setFocusable(true);
		// The image is added first, so the label draws on top of it where they overlap.
		addView(mView);
		addView(mText);
	}

	/**
	 * Applies the drawable as the ImageView's background rather than its image content, so the
	 * view's wrap size follows the drawable.
	 */
	public void setImageResource(int id) {
		mView.setBackgroundResource(id);
	}

	public void setText(int id) {
		mText.setText(id);
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}
}
