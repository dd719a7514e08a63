/*
 * TextView that cuts its text once it would fill the line limit set through setMaxLines, ending it
 * at the last allowed line and appending actionStr, which carries the given ClickableSpan. The
 * full text is kept in the view tag. change, which the span's click is meant to call, toggles
 * iShowMore and restores the tag, so the view flips between the cut text and the full text.
 */
package com.elvedex.ycwb.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvedex.ycwb.utils.StringUtils;

/**
 * 这个类用ClickableSpan实现点击字符串后mClickableSpan所在代码并可以添加查看更多文本 实现方法注意 1.设置setCliclableSpan 2.onclick调用change
 */
public class ClickTextView extends TextView {
	private final static String TAG = "ClickTextView";
	// 文字内容
	private String text = "";
	private float txtLength = 0;
	private int width = 0;

	// 设置行数
	private int mMaximum = Integer.MAX_VALUE;
	// 点击事件
	private ClickableSpan mClickableSpan = null;
	// 是否显示更多
	private boolean iShowMore = true;
	// 点击事件显示的字符串，如展开 or 收缩
	private String actionStr = "更多";

	public ClickTextView(Context context) {
		this(context, null);
	}

	public ClickTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClickTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		this.mMaximum = maxlines;
	}

	public void setCliclableSpan(ClickableSpan clickableSpan) {
		mClickableSpan = clickableSpan;
		iShowMore = true;
	}

	public void setActionStr(String actionStr) {
		this.actionStr = actionStr;
	}

	public void change() {
		iShowMore = !iShowMore;
		String str = (String) getTag();
		setText(str);
	}

	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		text = this.getText().toString();
		txtLength = this.getPaint().measureText(text);
		width = this.getWidth();
		// Estimates the line count as measured text width over view width: 1000 px of text in a
		// 300 px view with a limit of 3 gives 3.33, so the text is cut.
		if ((txtLength / width >= mMaximum) && iShowMore) {
			// 判断文本长度，如果超过设定行数，隐藏掉下面的文字，并在最后加上mClickableSpan
			// 打个标签，方便mClickableSpan调用
			this.setTag(new String(text));
			int offset = getLayout().getLineEnd(mMaximum - 1);
			double len = actionStr.length();
			for (char c : actionStr.toCharArray()) {
				if (StringUtils.isDbcCase(c)) {
					len -= 0.5;
				}
			}
			// Keeps offset minus the width of actionStr, where each char for which isDbcCase holds
			// counts half. With "更多" neither char counts, so at offset 40 len is 40 - 2 + 0.5 =
			// 38.5, and the first 38 chars stay.
			len = offset - len + 0.5;
			String str = text.substring(0, (int) len) + actionStr;
			int end = str.length();
			SpannableString spannable = new SpannableString(str);
			spannable.setSpan(mClickableSpan, end - actionStr.length(), end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			this.setText(spannable);
		}
	}
}
