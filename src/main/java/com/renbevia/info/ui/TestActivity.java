/*
 * Test screen with a console text view and three buttons; the first runs ConsoleTestTask through
 * execute, the other two do nothing.
 */
package com.renbevia.info.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbevia.app.KFragmentActivity;
import com.renbevia.app.util.ViewUtils;
import com.renbevia.info.R;

/**
 * 测试界面
 */
public class TestActivity extends KFragmentActivity implements View.OnClickListener {

	/**
	 * Target of showConsole; its text replaces whatever was shown before.
	 */
	private TextView consoleView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);

		/** 绑定布局 **/
		consoleView = (TextView) ViewUtils.findView(this, R.id.test_console);
		ViewUtils.bindClick(this, R.id.test_btn1, this);
		ViewUtils.bindClick(this, R.id.test_btn2, this);
		ViewUtils.bindClick(this, R.id.test_btn3, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.test_btn1) {
			// 第一个按钮
			runTestOne();
		} else if (v.getId() == R.id.test_btn2) {
			// 第二个按钮
			runTestTwo();
		} else if (v.getId() == R.id.test_btn3) {
			// 第三个按钮
			runTestThree();
		}
	}

	/**
	 * 控制台显示
	 * 
	 * @param text
	 */
	void showConsole(final String text) {
		// Package-private, so code in this package that holds this activity can write to the
		// console; the text is wrapped in the text_console format string.
		consoleView.setText(getString(R.string.text_console, text));
	}

	/**
	 * 测试一
	 */
	private void runTestOne() {
		// The task is given this activity and is run through execute.
		execute(new ConsoleTestTask(this));
	}

	/**
	 * 测试二
	 */
	private void runTestTwo() {
	}

	/**
	 * 测试三
	 */
	private void runTestThree() {
	}
}
