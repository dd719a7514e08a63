/*
 * Tests the "more" menu, the settings screens, about and feedback, downloads and push channel
 * choices against the stub server. Most tests open the home page, open the menu with more(), pick
 * a row by position, and check the fragment, toast, started intent or request that results.
 * holdTasks blocks AsyncTask's serial executor, so a test can leave a screen while its work is
 * still queued and then let the work finish. Tests that stop the server restart it in a finally
 * block, so later tests still have one.
 */
package com.elvedex.ycwb.ui;

import static com.elvedex.ycwb.ui.HomePageTest.content;
import static com.elvedex.ycwb.ui.HomePageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.io.download.DownloadService;
import com.elvedex.ycwb.ui.fragment.ContentAboutFragment;
import com.elvedex.ycwb.ui.fragment.ContentMoreFragment;
import com.elvedex.ycwb.ui.fragment.ContentSuggestFragment;
import com.elvedex.ycwb.ui.fragment.DownloadListFragment;
import com.elvedex.ycwb.ui.fragment.dialog.UpdateDialogFragment;
import com.elvedex.ycwb.utils.MaxTFileDirectory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import newsserver.MoreEndpoints;

/** O1 more menu and settings, O2 about and feedback, O5 downloads, O6 push channels. */
public class MoreTest extends ServerTestBase {

	@Before
	public void notLoggedIn() {
		// The user id is static, so it is reset for every test; the cache clear below sends it in
		// its request.
		HomePageActivity.userid = -1;
	}

	static HomePageActivity more() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		HomePageTest.tap(home, R.id.btn_menu_id);
		return home;
	}

	static void clickRow(AdapterView<?> list, int position) throws Exception {
		// Child views cover only the visible rows, so the row is found by its offset from the
		// first visible position. The row must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		waitFor(() -> true);
	}

	static void clickMore(HomePageActivity home, int position) throws Exception {
		clickRow((ListView) home.findViewById(R.id.listview_more_id), position);
	}

	static void back(HomePageActivity home) throws Exception {
		// Back goes through onBackPressed, so the home page's fragment back handling runs without
		// any key events.
		home.onBackPressed();
		waitFor(() -> true);
	}

	/** A finger's tap: unlike performClick it does nothing on a view that is not clickable. */
	static void touch(View v) throws Exception {
		// The press and release go through the view's own touch handling, so the view's clickable
		// and enabled state decides whether anything happens.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// 让界面的下一帧(重新布局)也跑完
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static SubContentActivity sub(int type) {
		// Opens the sub-content screen for a type code, such as 300 for settings, 204 for the
		// feedback form and 205 for the downloads list, with an empty title.
		return open(SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", type, null));
	}

	static SubContentActivity open(Intent intent) {
		return Robolectric.buildActivity(SubContentActivity.class, intent).setup().get();
	}

	static SharedPreferences settings() {
		return MaxTApplication.getInstance().getSettingSharedPreferences();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Holds the app's background tasks (AsyncTask's serial executor) until the latch is counted down. */
	static CountDownLatch holdTasks() {
		CountDownLatch hold = new CountDownLatch(1);
		// The latch is awaited on the serial executor itself, so every task queued behind it waits
		// until countDown. A test that never counts down leaves all later serial tasks stuck.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		return hold;
	}

	// ---- O1 ----

	@Test
	public void eachMoreEntryOpensItsScreenOrDoesItsAct() throws Exception {
		HomePageActivity home = more();
		// The rows by position are about, push switch, clear cache, update check, suggestion,
		// downloads and exit.
		clickMore(home, 0);
		assertTrue(content(home) instanceof ContentAboutFragment);
		back(home);

		clickMore(home, 1);
		// The push switch starts on by default and this row turns it off.
		assertFalse(settings().getBoolean("is_receive_broadcast", true));
		assertEquals("已关闭推送", toast());

		File cached = new File(MaxTFileDirectory.getHtmlDirectory(), "page");
		// A one-byte file in the HTML cache; clearing must delete it.
		Files.write(cached.toPath(), new byte[] {1});
		clickMore(home, 2);
		waitFor(() -> "清除缓存完成,并恢复默认导航.".equals(toast()));
		assertFalse(cached.exists());
		// The clear request carries the user id, which is -1 here because @Before logged the user
		// out.
		assertTrue(server.requests().contains("GET app/user/clear.do?tstag=t&userid=" + HomePageActivity.userid));
		// 回到首页时重新取(恢复默认的)导航
		int before = server.requests().size();
		HomePageTest.tap(home, R.id.btn_home_id);
		// Only requests made after the tap are searched, so an earlier home load cannot satisfy
		// the check.
		waitFor(() -> server.requests().subList(before, server.requests().size()).toString().contains("portal/index.do"));
		HomePageTest.tap(home, R.id.btn_menu_id);

		clickMore(home, 3);
		assertEquals("当前已是最新版本", toast());
		clickMore(home, 4);
		assertTrue(content(home) instanceof ContentSuggestFragment);
		back(home);
		clickMore(home, 5);
		assertTrue(content(home) instanceof DownloadListFragment);
		back(home);
		clickMore(home, 6);
		// Exit only asks first, through a dialog fragment tagged "exit".
		assertTrue(home.getSupportFragmentManager().findFragmentByTag("exit") != null);
	}

	@Test
	public void settingsRowsOpenTheirScreensClearingBringsTheDefaultTilesBackAndWithoutServerSaysSo() throws Exception {
		// 登录后存一个频道选择:不要要闻
		HomePageTest.openHome();
		// Deselects the first channel and saves, so the home tiles differ from the defaults until
		// the cache is cleared.
		SubContentActivity choice = ChannelsTest.setting(1);
		GridView grid = (GridView) choice.findViewById(R.id.gv_channel);
		waitFor(() -> grid.getChildCount() == 7);
		grid.getChildAt(0).performClick();
		choice.findViewById(R.id.btn_channel_save).performClick();
		waitFor(choice::isFinishing);

		SubContentActivity settings = sub(300);
		ListView rows = (ListView) settings.findViewById(R.id.lv_setting);
		// The screen codes that rows 0 to 4 open. Row 3 opens 305 and row 4 opens 304, so the rows
		// do not follow code order.
		int[] codes = {301, 302, 303, 305, 304};
		for (int i = 0; i < codes.length; i++) {
			clickRow(rows, i);
			assertEquals(codes[i], shadowOf(settings).getNextStartedActivity().getIntExtra(SubContentActivity.EXTRA_SUB_CONTENT_TYPE, -1));
		}
		clickRow(rows, 5);
		waitFor(() -> "清除缓存完成,并恢复默认导航.".equals(toast()));
		assertTrue(server.requests().contains("GET portal/clear.do"));
		// 下次启动(清理的进度框已关)首页是默认的频道
		ShadowAlertDialog.reset();
		assertEquals(List.of("要闻", "广州", "体育", "娱乐", "财经", "图片", "视频"), ChannelsTest.tiles(HomePageTest.openHome()));

		server.stop();
		try {
			clickRow(rows, 5);
			// The local cache still clears, but restoring the default navigation needs the server,
			// so the message reports partial failure.
			waitFor(() -> "清除缓存成功,清除自定义导航失败.".equals(toast()));
		} finally {
			startServer();
		}
	}

	@Test
	public void aNewerVersionPromptsAndTheDialogStillDownloadsAfterRecreation() throws Exception {
		Application app = MaxTApplication.getInstance();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Version code 0 makes any version the server reports count as newer.
		info.versionCode = 0;
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class,
				StartTest.skip(StartTest.startSplash())).setup();
		final HomePageActivity home = c.get();
		waitFor(() -> !texts(home.getWindow().getDecorView()).contains("正在加载…"));
		Fragment atStart = home.getSupportFragmentManager().findFragmentByTag("提示");
		// The start-up check may already have shown the prompt. It is dismissed, so the prompt
		// checked below comes from the menu's update row.
		if (atStart != null) {
			((DialogFragment) atStart).dismiss();
		}
		HomePageTest.tap(home, R.id.btn_menu_id);
		clickMore(home, 3);
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("提示") != null);
		c.recreate();
		waitFor(() -> true);
		// After recreation, the restored dialog fragment must still start the download.
		UpdateDialogFragment dialog = (UpdateDialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("提示");
		((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(new com.elvedex.ycwb.io.download.DownloadManager(app.getContentResolver(), app.getPackageName())
				.querySimpleDownloadInfoById(1).mUri.endsWith("/file/update.apk"));
	}

	// ---- O2 ----

	@Test
	public void aboutShowsItsTextAndFeedbackWithContactReachesTheServer() throws Exception {
		HomePageActivity home = more();
		clickMore(home, 0);
		String about = ((EditText) home.findViewById(R.id.text_more_aboutname_id)).getText().toString();
		assertTrue(about.contains(home.getString(R.string.text_more_aboutcontnent1)));
		home.findViewById(R.id.btn_more_visit_id).performClick();
		// The visit button opens the site's address in a browser.
		assertEquals("http://wap.news.example", shadowOf(home).getNextStartedActivity().getDataString());
		back(home);

		clickMore(home, 4);
		((EditText) home.findViewById(R.id.edit_more_about_id)).setText("老张");
		((EditText) home.findViewById(R.id.edit_more_suggest_id)).setText("希望增加夜间模式");
		home.findViewById(R.id.btn_more_commit_id).performClick();
		waitFor(() -> !(content(home) instanceof ContentSuggestFragment));
		// The suggestion's nickname is stored on the server as the username.
		assertEquals("老张", feedback("希望增加夜间模式").get("username"));

		SubContentActivity form = sub(204);
		((EditText) form.findViewById(R.id.et_feedback_content)).setText("图片打不开");
		((EditText) form.findViewById(R.id.et_feedback_email)).setText("zhang@example.com");
		form.findViewById(R.id.btn_feedback_submit).performClick();
		waitFor(() -> feedback("图片打不开") != null);
		// On the form screen, the email address takes the username field, and the content field is
		// emptied after sending.
		assertEquals("zhang@example.com", feedback("图片打不开").get("username"));
		waitFor(() -> ((EditText) form.findViewById(R.id.et_feedback_content)).length() == 0);
	}

	@Test
	public void leavingTheFeedbackPageWhileItIsSentStaysWhereTheUserWent() throws Exception {
		HomePageActivity home = more();
		clickMore(home, 4);
		((EditText) home.findViewById(R.id.edit_more_about_id)).setText("老李");
		((EditText) home.findViewById(R.id.edit_more_suggest_id)).setText("字再大一点");
		// Holds the send, so the user can leave the page before the send finishes.
		CountDownLatch hold = holdTasks();
		home.findViewById(R.id.btn_more_commit_id).performClick();
		back(home);
		hold.countDown();
		waitFor(() -> home.getString(R.string.suggest_success).equals(toast()));
		assertEquals("老李", feedback("字再大一点").get("username"));
		// The result toast must not take the user back to the feedback page they left.
		assertTrue(content(home) instanceof ContentMoreFragment);
	}

	static Map<String, String> feedback(String content) {
		// Returns the first feedback record whose content matches, or null when there is none.
		for (Map<String, String> f : server.feedbacks()) {
			if (content.equals(f.get("content"))) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void emptyFeedbackAndBadEmailsAreRefusedWithTheFormsMessages() throws Exception {
		HomePageActivity home = more();
		clickMore(home, 4);
		((EditText) home.findViewById(R.id.edit_more_suggest_id)).setText("没有昵称");
		home.findViewById(R.id.btn_more_commit_id).performClick();
		assertEquals("昵称和意见都不能为空", toast());

		SubContentActivity form = sub(204);
		View submit = form.findViewById(R.id.btn_feedback_submit);
		submit.performClick();
		assertEquals("请填写反馈内容", toast());
		((EditText) form.findViewById(R.id.et_feedback_content)).setText("内容");
		submit.performClick();
		assertEquals("请填写邮箱地址", toast());
		((EditText) form.findViewById(R.id.et_feedback_email)).setText("zhang@example");
		submit.performClick();
		assertEquals("请输入正确的邮箱地址", toast());
		// Lets any queued work run, so the null checks prove that no refused form reached the
		// server.
		waitFor(() -> true);
		assertEquals(null, feedback("没有昵称"));
		assertEquals(null, feedback("内容"));
	}

	// ---- O5 ----

	@Test
	public void downloadsAreListedAndTheirNotificationOpensTheDownloadManager() throws Exception {
		final Application app = MaxTApplication.getInstance();
		// The download service is started by hand, and it is destroyed in finally even if an
		// assertion fails.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		try {
			HomePageActivity home = more();
			clickMore(home, 5);
			MaxTApplication.getInstance().startDownload("http://wap.news.example/file/update.apk", "新版本");
			MaxTApplication.getInstance().startDownload("http://wap.news.example/file/none.zip", "没有的文件");
			final View screen = home.getWindow().getDecorView();
			waitFor(() -> texts(screen).containsAll(Arrays.asList("update.apk", "新版本", "下载完成", "none.zip", "下载失败")));
			// 只有下载完成的apk打开安装程序
			assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
			assertEquals(null, shadowOf(app).getNextStartedActivity());
			assertTrue(texts(sub(205).getWindow().getDecorView()).containsAll(Arrays.asList("update.apk", "下载失败")));

			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Sending the first notification's content intent must open the download manager
			// screen.
			shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent list = shadowOf(app).getNextStartedActivity();
			assertEquals(DownloadManagerActivity.class.getName(), list.getComponent().getClassName());
			DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, list).setup().get();
			assertTrue(texts(manager.getWindow().getDecorView()).containsAll(Arrays.asList("update.apk", "none.zip")));
		} finally {
			service.destroy();
		}
	}

	// ---- O6 ----

	@Test
	public void pushChannelsAreSavedAndReadBack() throws Exception {
		SubContentActivity settings = sub(300);
		clickRow((ListView) settings.findViewById(R.id.lv_setting), 4);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		SubContentActivity push = open(intent);
		final GridView grid = (GridView) push.findViewById(R.id.gv_channel_push);
		// Waits for more than two cells, because the test uses the first three.
		waitFor(() -> grid.getChildCount() > 2);
		// 未保存过时全部频道都推送;取消前两个
		assertTrue(((CheckBox) grid.getChildAt(0)).isChecked());
		touch(grid.getChildAt(0));
		touch(grid.getChildAt(1));
		push.findViewById(R.id.btn_channel_push_save).performClick();
		waitFor(push::isFinishing);
		assertEquals("保存成功", toast());
		List<Integer> all = pushIds(grid);
		// The saved set is every channel id from the third on; Set equality ignores order.
		assertEquals(new LinkedHashSet<Integer>(all.subList(2, all.size())), MoreEndpoints.of(server).pushChannels());

		SubContentActivity again = open(intent);
		final GridView grid2 = (GridView) again.findViewById(R.id.gv_channel_push);
		waitFor(() -> grid2.getChildCount() > 2);
		assertFalse(((CheckBox) grid2.getChildAt(0)).isChecked());
		assertFalse(((CheckBox) grid2.getChildAt(1)).isChecked());
		assertTrue(((CheckBox) grid2.getChildAt(2)).isChecked());
	}

	static List<Integer> pushIds(GridView grid) {
		List<Integer> ids = new java.util.ArrayList<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((com.elvedex.ycwb.io.model.Chanel) grid.getAdapter().getItem(i)).id);
		}
		return ids;
	}

	@Test
	public void afterAFailedRefreshTheChannelsStillToggleAndLeavingWhileSavingStillSaves() throws Exception {
		ActivityController<SubContentActivity> c = Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", 304, null)).setup();
		final GridView grid = (GridView) c.get().findViewById(R.id.gv_channel_push);
		waitFor(() -> grid.getChildCount() > 2);
		server.stop();
		try {
			c.get().findViewById(R.id.ib_reflesh).performClick();
			// The refresh fails with a network timeout toast while the server is down.
			waitFor(() -> "联网超时".equals(toast()));
		} finally {
			startServer();
		}
		boolean was = ((CheckBox) grid.getChildAt(0)).isChecked();
		touch(grid.getChildAt(0));
		assertEquals(!was, ((CheckBox) grid.getChildAt(0)).isChecked());

		CountDownLatch hold = holdTasks();
		c.get().findViewById(R.id.btn_channel_push_save).performClick();
		// The activity is destroyed while the save is still held; releasing the hold afterwards
		// must still complete the save.
		c.pause().stop().destroy();
		hold.countDown();
		waitFor(() -> "保存成功".equals(toast()));
		// 存下的是界面上勾着的频道
		Set<Integer> checked = new LinkedHashSet<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			com.elvedex.ycwb.io.model.Chanel channel = (com.elvedex.ycwb.io.model.Chanel) grid.getAdapter().getItem(i);
			if (channel.select) {
				checked.add(channel.id);
			}
		}
		assertEquals(checked, MoreEndpoints.of(server).pushChannels());
	}

	@Test
	public void withPushOffTheChannelsCannotBeChangedAndTheSwitchIsKept() throws Exception {
		ActivityController<SubContentActivity> c = Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", 304, null)).setup();
		final GridView grid = (GridView) c.get().findViewById(R.id.gv_channel_push);
		waitFor(() -> grid.getChildCount() > 0);
		CheckBox receive = (CheckBox) c.get().findViewById(R.id.cb_channel_push_receive);
		// Turning off receiving must lock the channel grid, so touching a channel leaves it
		// unchanged.
		touch(receive);
		assertFalse(receive.isChecked());
		CheckBox first = (CheckBox) grid.getChildAt(0);
		boolean was = first.isChecked();
		touch(first);
		assertEquals(was, first.isChecked());
		c.pause().stop().destroy();
		// The switch is written to settings by the time the screen is destroyed.
		assertFalse(settings().getBoolean("is_receive_broadcast", true));
	}
}
