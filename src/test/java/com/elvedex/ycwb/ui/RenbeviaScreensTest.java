/*
 * Opens each of the info version's standalone screens through its own static start method, then
 * builds the started activity with open from the Intent Robolectric recorded. Each test checks one
 * effect: feedback reaching the server, the test console, HtmlActivity with a URL and with inline
 * content, the download row's checkbox strip, and channel sorting saved or discarded on back.
 * touch and sortScreen send raw MotionEvents, because those screens respond to where the touch
 * lands.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.renbevia.info.bean.Channel;
import com.renbevia.info.module.download.DownloadItem;
import com.renbevia.info.ui.ChannelSortActivity;
import com.renbevia.info.ui.DownloadManagerActivity;
import com.renbevia.info.ui.FeedBackActivity;
import com.renbevia.info.ui.HtmlActivity;
import com.renbevia.info.ui.TestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** R3: the other version's plain screens, each opened by its own start. */
public class RenbeviaScreensTest extends ServerTestBase {

	/** 首页 fragment 的静态尺寸在首次布局后保留;还原,后面的测试如首次启动一样打开首页 */

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes the oldest unread started Intent of from, removing it from the shadow's record,
		// and builds and sets up an activity of cls from it.
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		Activity home = HomePageTest.openHome();
		FeedBackActivity.start(home);
		FeedBackActivity f = open(home, FeedBackActivity.class);
		// The title text is reached through the TitleView's title view and checked for the
		// feedback heading.
		assertEquals("意见反馈", ((TextView) ((com.renbevia.widget.TitleView) f.findViewById(R.id.titleview)).getTitle()).getText().toString());
		((EditText) f.findViewById(R.id.edit_more_about_id)).setText("读者甲");
		((EditText) f.findViewById(R.id.edit_more_suggest_id)).setText("字体再大些");
		f.findViewById(R.id.btn_more_commit_id).performClick();
		waitFor(() -> !server.feedbacks().isEmpty());
		// The server keeps each feedback as a map of form fields. The about box is sent as
		// username and the suggestion as content.
		Map<String, String> sent = server.feedbacks().get(0);
		assertEquals("读者甲", sent.get("username"));
		assertEquals("字体再大些", sent.get("content"));
	}

	@Test
	public void testScreenShowsTaskResultInConsole() throws Exception {
		// TestActivity is built without any Intent, and its first button runs a task that writes
		// to the console view.
		TestActivity t = Robolectric.buildActivity(TestActivity.class).setup().get();
		t.findViewById(R.id.test_btn1).performClick();
		TextView console = (TextView) t.findViewById(R.id.test_console);
		waitFor(() -> console.getText().length() > 0);
		assertTrue(console.getText().toString().startsWith("控制台:"));
	}

	@Test
	public void htmlScreenLoadsPageOrContentAndNavigates() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		HtmlActivity.start(from, Uri.parse("http://wap.newsportal.example/wap/about.html"));
		HtmlActivity page = open(from, HtmlActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The page URL is loaded exactly as given.
		assertEquals("http://wap.newsportal.example/wap/about.html", shadowOf(web).getLastLoadedUrl());
		View back = page.findViewById(R.id.html_menu_back);
		// Back stays disabled until a page has finished loading.
		assertFalse(back.isEnabled());
		// canGoBack is set before onPageFinished is called, so the button state worked out there
		// sees it. In the other order back would stay disabled.
		shadowOf(web).setCanGoBack(true);
		// 网页载入完成(WebView 调用它的 client)
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertTrue(back.isEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.html_progress).getVisibility());
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// Forward stays disabled because the shadow's canGoForward is never set.
		assertFalse(page.findViewById(R.id.html_menu_forward).isEnabled());
		page.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		// The title bar's menu button reloads the page.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		HtmlActivity.startWithExtras(from, "<p>关于本程序</p>", 66050, "关于", true);
		HtmlActivity content = open(from, HtmlActivity.class);
		WebView contentWeb = (WebView) content.findViewById(R.id.webview);
		// In the startWithExtras mode the HTML string is loaded as data, not as a URL.
		assertEquals("<p>关于本程序</p>", shadowOf(contentWeb).getLastLoadDataWithBaseURL().data);
		assertEquals(View.GONE, content.findViewById(R.id.html_title_layout).getVisibility());
	}

	@Test
	public void downloadListRowsAreCheckedInTheirLeftStrip() throws Exception {
		// Registers a download before the screen opens, so its list has one row to show.
		MaxTApplication.getInstance().startDownload("http://wap.news.example/pic/n01.png", "新闻图片");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DownloadManagerActivity.start(from);
		DownloadManagerActivity d = open(from, DownloadManagerActivity.class);
		ListView list = (ListView) d.findViewById(R.id.lv_download_list);
		waitFor(() -> list.getChildCount() > 0);
		// Each list child is itself a DownloadItem view, so the row can be cast directly.
		DownloadItem row = (DownloadItem) list.getChildAt(0);
		assertEquals("新闻图片", ((TextView) row.findViewById(R.id.tv_download_description)).getText().toString());
		CheckBox box = (CheckBox) row.findViewById(R.id.download_checkbox);
		// 勾选区外的点击不改变勾选,勾选区内的切换勾选
		touch(row, row.getWidth() - 1);
		assertFalse(box.isChecked());
		touch(row, 1);
		assertTrue(box.isChecked());
	}

	/**
	 * Sends a press and a release at the same point, 10 ms apart and 5 px down, so the view sees
	 * one complete tap at x.
	 */
	static void touch(View v, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/**
	 * Opens the sort screen with three top-level channels and drags the first row onto the last.
	 * Both the save and the discard paths start from this state.
	 */
	static ChannelSortActivity sortScreen() throws Exception {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		channels.add(new Channel(1, -1, 1, "要闻", null));
		channels.add(new Channel(2, -1, 1, "广州", null));
		channels.add(new Channel(3, -1, 1, "体育", null));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ChannelSortActivity.class);
		i.putExtra("extra_data", channels);
		ChannelSortActivity s = Robolectric.buildActivity(ChannelSortActivity.class, i).setup().get();
		ListView list = (ListView) s.findViewById(R.id.channel_sort_list);
		waitFor(() -> list.getChildCount() == 3);
		// 按住第一行的拖动把手拖到最后一行
		View first = list.getChildAt(0);
		View grabber = first.findViewById(R.id.grabber);
		// x is one pixel inside the grabber's left edge. y is the first row's top plus the
		// grabber's offset within its row, plus one.
		float x = grabber.getLeft() + 1;
		float y = first.getTop() + grabber.getTop() + 1;
		// The drop point uses the third row's top with the same in-row offset, so both points hit
		// the grabber position of their rows.
		float last = list.getChildAt(2).getTop() + grabber.getTop() + 1;
		// A down, move and up at 0, 5 and 10 ms make the list treat this as a single drag.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x, last, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, last, 0));
		return s;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void channelSortSavesOrDiscardsOnBack() throws Exception {
		ChannelSortActivity s = sortScreen();
		// onKeyDown is called directly so the screen's back handling runs and raises its save
		// prompt.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		Intent result = shadowOf(s).getResultIntent();
		// extra_tag true in the result marks that the order was saved.
		assertTrue(result.getBooleanExtra("extra_tag", false));
		List<String> names = new ArrayList<String>();
		for (Channel c : (List<Channel>) result.getSerializableExtra("extra_data")) {
			names.add(c.name);
		}
		// Moving the first of [要闻, 广州, 体育] to the end gives [广州, 体育, 要闻].
		assertEquals(Arrays.asList("广州", "体育", "要闻"), names);

		ChannelSortActivity discarded = sortScreen();
		discarded.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> discarded.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(discarded).getResultCode());
	}
}
