/*
 * Tests the channel screens against the test server: the home page's channel centre, the settings
 * screens for channel choice and order, the channel tree and its bars. Each test restarts the
 * server and clears the static pending flag, so stored choices and orders from one test never
 * reach the next. The helpers open SubContentActivity screens by type, start whatever an activity
 * last launched, read list rows and drag rows by their grabber. Server effects are checked through
 * the request log and by reopening screens.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.ui.fragment.HomeNavigationFragment;
import com.elvedex.ycwb.ui.fragment.NavigationFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** C1–C3: the channel centre, channel choice and order, the channel tree. */
@Config(qualifiers = "h1000dp")
public class ChannelsTest extends ServerTestBase {

	/** Opens a SubContentActivity screen the way SubContentActivity.launch does. */
	static SubContentActivity open(int type, Bundle extra) {
		return Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", type, extra)).setup().get();
	}

	/** Starts the activity the given one started last. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) {
		// Throws NullPointerException if nothing was started, since getNextStartedActivity then
		// returns null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			// A missing class fails the test rather than being declared by every caller.
			throw new AssertionError(e);
		}
	}

	static List<String> rows(ListView list, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// A textId of 0 means the row view itself is the TextView.
			out.add(((TextView) (textId == 0 ? v : v.findViewById(textId))).getText().toString());
		}
		return out;
	}

	/** Drags a row of a TouchListView by its grabber onto another row. */
	static void drag(ListView list, int from, int to) throws Exception {
		View row = list.getChildAt(from);
		View grabber = row.findViewById(R.id.grabber);
		int[] g = new int[2];
		int[] l = new int[2];
		grabber.getLocationInWindow(g);
		list.getLocationInWindow(l);
		// Coordinates are relative to the list, one pixel inside the grabber's top-left; e.g.
		// grabber at window y 301 and list at 100 gives y = 202.
		float x = g[0] - l[0] + 1;
		float y = g[1] - l[1] + 1;
		// Shifts by the distance between the two rows' tops: from a row at top 240 to one at top
		// 0, y2 = y - 240.
		float y2 = y + list.getChildAt(to).getTop() - row.getTop();
		// Down, one move and up at a single time stamp are enough for the list to see a drag from
		// the grabber.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y2, 0));
	}

	/** Each test starts from a server that has stored nothing, and no channel bar update is pending. */
	@Before
	public void freshServer() throws Exception {
		stopServer();
		startServer();
		// The flag is static, so it outlives the activity of an earlier test; it is reset by
		// reflection because it is private.
		Field pending = HomeNavigationFragment.class.getDeclaredField("isNavsChanged");
		pending.setAccessible(true);
		pending.set(null, false);
	}

	/** Taps a row of the settings screen (SubContentActivity 300) and opens the screen it starts. */
	static SubContentActivity setting(int row) throws Exception {
		SubContentActivity settings = open(300, null);
		ListView rows = (ListView) settings.findViewById(R.id.lv_setting);
		// The row must be laid out before it can be clicked.
		waitFor(() -> rows.getChildCount() > row);
		rows.performItemClick(rows.getChildAt(row), row, row);
		return next(settings);
	}

	/** Opens the home page's channel centre and waits for its seven channels. */
	static ListView centre(HomePageActivity home) throws Exception {
		HomePageTest.tap(home, R.id.btn_chanel_id);
		ListView list = (ListView) home.findViewById(R.id.listview_id);
		waitFor(() -> list.getChildCount() == 7);
		return list;
	}

	@Test
	public void theCentreSubscribesAndReordersAndTheServerReturnsTheNewChoiceAndOrder() throws Exception {
		// Not logged in, as HomePageTest's @Before also sets.
		HomePageActivity.userid = -1;
		HomePageActivity home = HomePageTest.openHome();
		ListView list = centre(home);
		assertEquals(List.of("要闻", "广州", "体育", "娱乐", "财经", "图片", "视频"), rows(list, R.id.text_chaneltitle_id));

		// 退订体育,再把财经拖到最前
		list.getChildAt(2).findViewById(R.id.btn_chanelcenter_id).performClick();
		waitFor(() -> server.requests().toString().contains("updchannel"));
		drag(list, 4, 0);
		// Splitting on "updchannel" gives 3 pieces when it occurs twice: one request for the
		// toggle, one for the drag.
		waitFor(() -> server.requests().toString().split("updchannel").length == 3);
		waitFor(() -> true);

		HomePageTest.tap(home, R.id.btn_chanel_id);
		ListView again = (ListView) home.findViewById(R.id.listview_id);
		// The list must be a new view, otherwise the old rows would be read back instead of the
		// server's answer.
		waitFor(() -> again != list && again.getChildCount() == 7);
		assertEquals(List.of("财经", "要闻", "广州", "娱乐", "图片", "视频", "体育"), rows(again, R.id.text_chaneltitle_id));
		// Row 6 is 体育, moved to the end and now unchecked.
		assertTrue(!((ToggleButton) again.getChildAt(6).findViewById(R.id.btn_chanelcenter_id)).isChecked());

		HomePageTest.tap(home, R.id.btn_home_id);
		waitFor(() -> tiles(home).size() == 6);
		assertEquals(List.of("财经", "要闻", "广州", "娱乐", "图片", "视频"), tiles(home));
	}

	@Test
	public void twoQuickTapsOnAToggleLeaveItAsTheServerHasIt() throws Exception {
		HomePageActivity.userid = -1;
		HomePageActivity home = HomePageTest.openHome();
		ListView list = centre(home);
		// 很快点两下体育:两次都在前一次回来之前发出,都是退订
		View sport = list.getChildAt(2).findViewById(R.id.btn_chanelcenter_id);
		sport.performClick();
		sport.performClick();
		CountDownLatch sent = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this latch counts down only after
		// every task queued there before it; any requests the taps queued there have then
		// finished.
		AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
		sent.await();
		waitFor(() -> true);
		// The toggle must agree with the second reply, not flip back by the second tap.
		assertTrue(!((ToggleButton) list.getChildAt(2).findViewById(R.id.btn_chanelcenter_id)).isChecked());

		HomePageTest.tap(home, R.id.btn_home_id);
		waitFor(() -> tiles(home).size() == 6);
		assertTrue(!tiles(home).contains("体育"));
	}

	/** The channel names the home page's tiles show, in order. */
	static List<String> tiles(HomePageActivity home) {
		List<String> out = new ArrayList<String>(HomePageTest.texts(home.getWindow().getDecorView()));
		// retainAll keeps the order in which texts finds the names and drops every other text.
		out.retainAll(List.of("要闻", "广州", "体育", "娱乐", "财经", "图片", "视频"));
		return out;
	}

	@Test
	public void choiceAndOrderScreensSaveTheChoiceAndTheOrder() throws Exception {
		// The settings screens expect the state the splash sets up.
		StartTest.startSplash();
		SubContentActivity choice = setting(1);
		GridView grid = (GridView) choice.findViewById(R.id.gv_channel);
		waitFor(() -> grid.getChildCount() == 7);
		// Cell 0 is 要闻; clicking it deselects it, so the order screen lists six channels.
		grid.getChildAt(0).performClick();
		choice.findViewById(R.id.btn_channel_save).performClick();
		waitFor(choice::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		SubContentActivity order = setting(2);
		ListView list = (ListView) order.findViewById(R.id.tlv_channel_order);
		waitFor(() -> list.getChildCount() == 6);
		assertEquals(List.of("广州", "体育", "娱乐", "财经", "图片", "视频"), rows(list, R.id.tv_channel_title));
		// Row 3 is 财经, dragged to the top.
		drag(list, 3, 0);
		order.findViewById(R.id.btn_channel_order_save).performClick();
		waitFor(order::isFinishing);

		ListView again = (ListView) setting(2).findViewById(R.id.tlv_channel_order);
		waitFor(() -> again.getChildCount() == 6);
		// Reopened from the server, so the saved order and the missing 要闻 both come back.
		assertEquals(List.of("财经", "广州", "体育", "娱乐", "图片", "视频"), rows(again, R.id.tv_channel_title));
	}

	@Test
	public void anEmptyChoiceIsRefusedAndBackAsksBeforeDroppingChanges() throws Exception {
		StartTest.startSplash();
		SubContentActivity choice = setting(1);
		GridView grid = (GridView) choice.findViewById(R.id.gv_channel);
		waitFor(() -> grid.getChildCount() == 7);
		for (int i = 0; i < 7; i++) {
			// All seven start selected, so clicking each leaves none.
			grid.getChildAt(i).performClick();
		}
		choice.findViewById(R.id.btn_channel_save).performClick();
		waitFor(() -> "选择频道不能为空!".equals(ShadowToast.getTextOfLatestToast()));
		// The refused save sent no request.
		assertTrue(!server.requests().toString().contains("updchannel"));

		choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否保存频道选择？", shadowOf(ask).getMessage().toString());
		// The negative answer closes without saving.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(choice::isFinishing);
	}

	/** Rows of the channel tree's one-level list. */
	static List<String> level(SubContentActivity tree) {
		return rows((ListView) tree.findViewById(R.id.lv_navigation), R.id.tv_navigation_name);
	}

	static void openChild(SubContentActivity tree, int row) throws Exception {
		ListView list = (ListView) tree.findViewById(R.id.lv_navigation);
		// The child icon in the row opens that row's children in place; a click on the row itself
		// opens its channels instead.
		list.getChildAt(row).findViewById(R.id.iv_navigation_child).performClick();
		waitFor(() -> true);
	}

	@Test
	public void theChannelTreeOpensChildrenOnlyBackClimbsAndARowOpensItsChannels() throws Exception {
		SubContentActivity tree = open(202, null);
		ListView list = (ListView) tree.findViewById(R.id.lv_navigation);
		waitFor(() -> list.getChildCount() == 7);
		assertEquals(List.of("要闻", "广州", "体育", "娱乐", "财经", "图片", "视频"), level(tree));
		openChild(tree, 0);
		// Children of 要闻.
		assertEquals(List.of("本地", "天气"), level(tree));
		openChild(tree, 0);
		// Children of 本地.
		assertEquals(List.of("交通", "教育"), level(tree));

		// A key other than Back must leave the level unchanged.
		tree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		waitFor(() -> true);
		assertEquals(List.of("交通", "教育"), level(tree));
		tree.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
		assertEquals(List.of("本地", "天气"), level(tree));

		openChild(tree, 0);
		// Row 1 at the 本地 level is 教育.
		list.performItemClick(list.getChildAt(1), 1, 1);
		NavigationHomeActivity home = next(tree);
		waitFor(() -> HomePageTest.texts(home.getWindow().getDecorView()).contains("全省高考今日开考 考生人数创新高"));
		List<String> shown = HomePageTest.texts(home.getWindow().getDecorView());
		// The bar lists the clicked channel first, then its sibling, then the first headline of
		// 教育.
		assertEquals(List.of("教育", "交通", "全市中小学暑假安排公布 7月13日起放假"), shown.subList(0, 3));

		// 两个频道放得下: 没有向后翻的箭头
		assertEquals(View.INVISIBLE, home.findViewById(R.id.home_navigation_flip_next).getVisibility());

		// 导航条上点另一个频道: 再次布局后选中背景仍在它上面
		View bar = home.findViewById(R.id.home_navigation_listview);
		MediaTest.withText(bar, "交通").performClick();
		waitFor(() -> HomePageTest.texts(home.getWindow().getDecorView()).contains("地铁六号线首期工程进入试运行阶段"));
		bar.requestLayout();
		waitFor(() -> !bar.isLayoutRequested());
		// Compares the highlight's end position with the 交通 tab's left edge after a fresh layout.
		assertEquals(MediaTest.withText(bar, "交通").getLeft(), highlightX(bar), 0);
	}

	/** Where the channel bar's highlight stands once its animation ends. */
	static float highlightX(View bar) {
		// The highlight is the first child of the bar's first child.
		View highlight = ((ViewGroup) ((ViewGroup) bar).getChildAt(0)).getChildAt(0);
		Animation move = highlight.getAnimation();
		// The animation must be initialized with sizes before it yields a transformation.
		move.initialize(highlight.getWidth(), highlight.getHeight(), bar.getWidth(), bar.getHeight());
		move.setStartTime(0);
		Transformation end = new Transformation();
		// Start time 0 and time = duration give the transformation at the animation's end.
		move.getTransformation(move.getDuration(), end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		// The matrix's x translation is where the highlight ends up.
		return values[Matrix.MTRANS_X];
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theChannelBarShowsItsNextArrowWhenTheChannelsDoNotFit() throws Exception {
		SubContentActivity tree = open(202, null);
		ListView list = (ListView) tree.findViewById(R.id.lv_navigation);
		waitFor(() -> list.getChildCount() == 7);
		// Row 1 is 广州, whose channels are wider than the bar.
		list.performItemClick(list.getChildAt(1), 1, 1);
		NavigationHomeActivity home = next(tree);
		waitFor(() -> true);
		assertEquals(View.VISIBLE, home.findViewById(R.id.home_navigation_flip_next).getVisibility());
	}

	@Test
	public void theChannelBarWithoutChannelsShowsEmpty() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor(() -> true);
		// A bar with no channels still shows.
		assertTrue(home.findViewById(R.id.home_navigation_listview).isShown());
	}

	@Test
	public void aChannelWithChildrenOpensItsSubNavigationWhoseLeavesOpenTheirList() throws Exception {
		SubContentActivity tree = open(202, null);
		ListView list = (ListView) tree.findViewById(R.id.lv_navigation);
		waitFor(() -> list.getChildCount() == 7);
		// Row 0 is 要闻, which has children, so a row click opens the sub navigation rather than a
		// list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		NavigationHomeActivity home = next(tree);
		waitFor(() -> home.findViewById(R.id.sub_navigation_list) != null);
		ListView sub = (ListView) home.findViewById(R.id.sub_navigation_list);
		waitFor(() -> sub.getChildCount() == 2);
		assertEquals(List.of("本地", "天气"), rows(sub, R.id.tv_sub_navigation_name));
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		waitFor(() -> sub.getChildCount() == 2 && "交通".equals(rows(sub, R.id.tv_sub_navigation_name).get(0)));
		// 交通 has no children, so this click launches a news list.
		sub.performItemClick(sub.getChildAt(0), 0, 0);
		Intent news = shadowOf(home).getNextStartedActivity();
		// Type 0 is the screen the leaf starts; the channel goes in the bundle under "extra_nav".
		assertEquals(0, news.getIntExtra(SubContentActivity.EXTRA_SUB_CONTENT_TYPE, -1));
		Chanel nav = (Chanel) news.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE).getSerializable("extra_nav");
		assertEquals("交通", nav.name);
	}

	@Test
	public void theWebNavigationLinksOpenAChannelWithItsSiblings() throws Exception {
		// Type -1 only supplies a host whose content view the fragment replaces.
		SubContentActivity host = open(-1, null);
		host.getSupportFragmentManager().beginTransaction().replace(R.id.sub_layout_content, NavigationFragment.instance()).commit();
		waitFor(() -> host.findViewById(R.id.wv_navigation) != null);
		WebView web = (WebView) host.findViewById(R.id.wv_navigation);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		Matcher link = Pattern.compile("href=\"([^\"]*)\">教育<").matcher(html);
		assertTrue(html, link.find());
		// Links in the loaded HTML escape & as &amp;, so it is undone before the URL is handed to
		// the client.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(NavigationHomeActivity.class.getName(), intent.getComponent().getClassName());
		List<String> names = new ArrayList<String>();
		for (Object c : (List<?>) intent.getSerializableExtra("navs")) {
			names.add(((Chanel) c).name);
		}
		// The clicked channel comes first, followed by its sibling.
		assertEquals(List.of("教育", "交通"), names);
	}
}
