/*
 * Robolectric tests that drive the news client's channel lists, articles, comment screens and
 * sub-screens against the test server that ServerTestBase provides as `server`. The small static
 * helpers find views by shown text or type, tap them as a finger would, pull lists to refresh and
 * count the server's recorded requests. openChannel, openArticle and openComments chain from the
 * home page, each adding one screen, so the tests and other test classes can start deep in the
 * app. Several static caches and home-page statics outlive an activity, so freshState and
 * homePageAsNew reset them around every test. Tests that stop the server always restart it in a
 * finally block.
 */
package com.elvedex.ycwb.ui;

import static com.elvedex.ycwb.ui.HomePageTest.content;
import static com.elvedex.ycwb.ui.HomePageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.NewsContent;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.net.HttpFetcher;
import com.elvedex.ycwb.qqweibo.OAuthV2;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemNewsFragment;
import com.elvedex.ycwb.ui.fragment.ContentCommentFragment;
import com.elvedex.ycwb.ui.fragment.ContentHomePageFragment;
import com.elvedex.ycwb.ui.fragment.ContentListFragment;
import com.elvedex.ycwb.ui.fragment.ContentNewsFragment;
import com.elvedex.ycwb.ui.fragment.ContentShareFragment;
import com.elvedex.ycwb.ui.fragment.NewsContentFragment;
import com.elvedex.ycwb.ui.fragment.SubNavigationListFragment;
import com.elvedex.ycwb.utils.FileCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** N1–N4: channel news list, article, comments, and the sub-screens' list, article and article menu. */
public class NewsTest extends ServerTestBase {

	/**
	 * Title of the first row of the 要闻 list and of the article with content id 1001; tests use it
	 * both to find that row and to check which article is current.
	 */
	static final String FIRST = "珠江新城地下综合管廊主体完工";

	/**
	 * Runs before each test. It also runs in the middle of the offline test, so it must work while
	 * an activity is open.
	 */
	@Before
	public void freshState() throws Exception {
		// The next line's touch mode matters for the setSelection calls below: with it on,
		// selecting a row scrolls the list without leaving a selected item. The two caches are
		// emptied so a channel's list cannot come from a previous test's memory.
		HomePageActivity.userid = -1;
		// 手指点过屏幕: 列表不保留选中项
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		((Map<?, ?>) staticField(ContentChanelItemNewsFragment.class, "cacheData").get(null)).clear();
		((LruCache<?, ?>) staticField(ContentListFragment.class, "mCacheContentList").get(null)).evictAll();
	}

	/** Leaves touch mode and the home page's statics as a new process has them (HomePageTest counts on it). */
	@After
	public void homePageAsNew() throws Exception {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
		// These are the same statics a fresh process would hold: no index page and zero for both
		// float fields.
		HomePageActivity.sIndexPage = null;
		staticField(ContentHomePageFragment.class, "pw").set(null, 0f);
		staticField(ContentHomePageFragment.class, "ph").set(null, 0f);
	}

	/**
	 * Returns the field made accessible; callers pass null to get and set because only static
	 * fields are read this way.
	 */
	static Field staticField(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	// ---- helpers: find and tap what the screen shows ----

	static View find(View v, String text) {
		// Only a shown TextView whose whole text equals the argument matches. Partial matches and
		// hidden views never match.
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The search is depth-first in child order, so the first match in drawing order wins. For
		// a leaf view the instanceof test ends the loop at once, and null means nothing matched
		// anywhere below v.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Unlike the text search, this one ignores visibility and can return the root itself. The cast
	 * is checked by isInstance, hence the suppressed warning.
	 */
	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown text: the first ancestor with a click listener, a check box, or the list row it sits in. */
	static void tap(View root, String text) throws Exception {
		// The assertion message is the text itself, so a failure names what could not be found.
		View v = find(root, text);
		assertNotNull(text, v);
		// Climbs until one of three stops: a view with a click listener, a check box or radio
		// button (which performClick toggles), or a row whose parent is a list.
		while (!v.hasOnClickListeners() && !(v instanceof CompoundButton) && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		// Rows of an AdapterView take their clicks through the list. The position comes from the
		// row view, and the id from the adapter at that position, as a real tap would give them.
		if (v.hasOnClickListeners() || v instanceof CompoundButton) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		// Passes waitFor a condition that is already true. The class uses this after each action
		// before reading the screen again.
		waitFor(() -> true);
	}

	/** Drags the list down from its middle, as a finger pulling to refresh. */
	static void pull(View ptr) throws Exception {
		// Every event shares the same down time t, and each event time is offset from it, so the
		// gesture forms one stream.
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		// Starts at 70% of the height. For a view 800 pixels high that is y = 560, and the finger
		// ends 600 pixels lower.
		float y = ptr.getHeight() * 0.7f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Thirty moves of 20 pixels each, at event times t+20 to t+600. The up event at t+700 ends
		// the drag at the last position.
		for (int dy = 20; dy <= 600; dy += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + 600, 0));
		waitFor(() -> true);
	}

	/**
	 * A substring match, so a path without query text counts every channel and page. Tests read a
	 * count before acting and compare against it later, so requests made earlier in the run don't
	 * matter.
	 */
	static int requests(String path) {
		int n = 0;
		for (String r : server.requests()) {
			n += r.contains(path) ? 1 : 0;
		}
		return n;
	}

	/**
	 * The channel list carries header and footer views, so its adapter is a HeaderViewListAdapter.
	 * The wrapped adapter's count is the number of news rows only. Any other adapter makes the
	 * cast throw.
	 */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** From the start into a channel's news list by its home tile. */
	static ContentChanelItemNewsFragment openChannel(String name) throws Exception {
		// HomePageTest.openHome gives a home page whose channel tiles are shown.
		final HomePageActivity home = HomePageTest.openHome();
		tap(home.getWindow().getDecorView(), name);
		// The conditions are ordered so each cast and call runs only when the one before holds:
		// the fragment exists, then its view, then the wrapped adapter that rows needs, then at
		// least one row.
		waitFor(() -> content(home) instanceof ContentChanelItemNewsFragment && content(home).getView() != null
				&& find(content(home).getView(), ListView.class).getAdapter() instanceof HeaderViewListAdapter
				&& rows(find(content(home).getView(), ListView.class)) > 0);
		return (ContentChanelItemNewsFragment) content(home);
	}

	// ---- N1 ----

	@Test
	public void aTileOpensTheChannelListWhichRefreshesAndLoadsItsMorePage() throws Exception {
		// Baselines for the two request kinds the test counts.
		final int lists = requests("portal/news/list.do?channel=1");
		final int mores = requests("portal/news/more.do?channel=1&page=2");
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final View root = channel.getView();
		final ListView list = find(root, ListView.class);
		assertTrue(texts(root).contains("要闻"));
		assertTrue(texts(root).contains(FIRST));
		// The first page holds ten news rows, not counting header or footer.
		assertEquals(10, rows(list));
		// 先读离线库(此时为空)再读网络, 随后再更新一次
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 2 && "当前已是最新内容".equals(ShadowToast.getTextOfLatestToast()));

		// The pull must add exactly one list request and one toast.
		final int toasts = ShadowToast.shownToastCount();
		pull(find(root, PullToRefreshListView.class));
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 3 && ShadowToast.shownToastCount() == toasts + 1);

		// Scrolling to the last position brings the footer, and with it the more button, into
		// view.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> root.findViewById(R.id.btn_check_more) != null && root.findViewById(R.id.btn_check_more).isShown());
		root.findViewById(R.id.btn_check_more).performClick();
		// Ten rows plus the two from page 2 give 12, fetched by exactly one more request.
		waitFor(() -> rows(list) == 12);
		assertEquals(mores + 1, requests("portal/news/more.do?channel=1&page=2"));
	}

	@Test
	public void withTheServerStoppedTheChannelShowsItsOfflineCopy() throws Exception {
		final int lists = requests("portal/news/list.do?channel=1");
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 2 && "当前已是最新内容".equals(ShadowToast.getTextOfLatestToast()));
		// Leaves the channel, empties the memory caches and stops the server. Reopening the
		// channel can then only show what was stored offline on the first visit.
		home.onBackPressed();
		freshState();
		server.stop();
		try {
			tap(home.getWindow().getDecorView(), "要闻");
			waitFor(() -> content(home) instanceof ContentChanelItemNewsFragment && content(home).getView() != null
					&& texts(content(home).getView()).contains(FIRST));
			// The stored rows show first, and the failed network fetch then shows the error toast.
			waitFor(() -> "获取数据出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			// 更多也取不到: 更多按钮回来, 可以再试
			final View root = content(home).getView();
			ListView list = find(root, ListView.class);
			list.setSelection(list.getCount() - 1);
			waitFor(() -> root.findViewById(R.id.btn_check_more).isShown());
			root.findViewById(R.id.btn_check_more).performClick();
			// Right after the click the button is hidden while the request runs. It must come back
			// once the request fails.
			assertFalse(root.findViewById(R.id.btn_check_more).isShown());
			waitFor(() -> root.findViewById(R.id.btn_check_more).isShown());
			// 再取更多, 未返回就离开频道: 失败的回答不再打扰首页
			root.findViewById(R.id.btn_check_more).performClick();
			home.onBackPressed();
			home.getSupportFragmentManager().executePendingTransactions();
			// The more button sits inside a ViewFlipper. Child 0 shown again means the footer was
			// reset after the late failure, even though the channel had already been left.
			final ViewFlipper footer = (ViewFlipper) root.findViewById(R.id.btn_check_more).getParent();
			waitFor(() -> footer.getDisplayedChild() == 0);
		} finally {
			// Restarts the server even when an assertion fails, so later tests still have it.
			startServer();
		}
	}

	// ---- N2 ----

	/** From the start into the first article of 要闻. */
	static ContentNewsFragment openArticle() throws Exception {
		// Taps the second article of 要闻, content id 1002, and waits until its content has loaded.
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		tap(channel.getView(), "全市中小学暑假安排公布 7月13日起放假");
		waitFor(() -> content(home) instanceof ContentNewsFragment && ((ContentNewsFragment) content(home)).getCurNewsContent() != null);
		return (ContentNewsFragment) content(home);
	}

	@Test
	public void anArticleShowsItsBodyTurnsPagesAndPostsACommentThatComesBack() throws Exception {
		ContentNewsFragment article = openArticle();
		View root = article.getView();
		// The article's title bar shows the channel name, not the article title.
		assertEquals("要闻", ((TextView) root.findViewById(R.id.text_title_id)).getText().toString());
		assertEquals("全市中小学暑假安排公布 7月13日起放假", article.getCurPros().title);
		// The article page is read from the file FileCache keeps for its URL. It must hold the
		// body text and the mood link that the page offers.
		String html = new String(Files.readAllBytes(FileCache.getCacheNews(article.getCurPros().url).toPath()), "UTF-8");
		assertTrue(html.contains("市教育局发布通知"));
		assertTrue(html.contains("mood://mood.png.2"));

		// An empty comment is refused with a toast before any request.
		tap(root, "发表评论");
		assertEquals("评论内容无法为空", ShadowToast.getTextOfLatestToast());
		((EditText) root.findViewById(R.id.edit_newscomment_id)).setText("放假前要注意安全");
		tap(root, "发表评论");
		// The comment must reach the server under content id 1002, then come back into the page
		// through an addDiscussPre call that starts with the text and the author '我'.
		waitFor(() -> comment(1002, "放假前要注意安全") != null);
		waitFor(() -> shadowOf(article.getCurWebView()).getLastLoadedUrl().startsWith("javascript:addDiscussPre('放假前要注意安全','我'"));
		// Reads the server's comment list directly to confirm the stored comment.
		assertTrue(HttpFetcher.executeGet("http://wap.news.example/portal/news/discuss/list.do?contentid=1002").contains("放假前要注意安全"));

		((ViewPager) root.findViewById(R.id.viewpager_newscontent_id)).setCurrentItem(0);
		waitFor(() -> true);
		assertEquals(FIRST, article.getCurPros().title);
		assertTrue(shadowOf(article.getCurWebView()).getLastLoadedUrl().startsWith("javascript:addDiscussNext("));
	}

	@Test
	public void aCommentPostedBeforeTheArticlesCommentsLoadedIsStored() throws Exception {
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		tap(channel.getView(), "全市中小学暑假安排公布 7月13日起放假");
		ContentNewsFragment article = (ContentNewsFragment) content(home);
		// Null content shows that the article body has not loaded yet when the comment is sent.
		assertNull(article.getCurNewsContent());
		((EditText) article.getView().findViewById(R.id.edit_newscomment_id)).setText("抢先评论");
		tap(article.getView(), "发表评论");
		// The comment is still stored for content 1002 and confirmed with the success toast.
		waitFor(() -> comment(1002, "抢先评论") != null && "评论成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The shown dialog's window. */
	static View dialog() throws Exception {
		// Waits until the latest dialog is showing, then returns its decor view so find and tap
		// can search it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void theArticleBarCollectsSharesVotesAMoodAndOpensPictures() throws Exception {
		ContentNewsFragment article = openArticle();
		final HomePageActivity home = (HomePageActivity) article.getActivity();
		View root = article.getView();
		((ViewPager) root.findViewById(R.id.viewpager_newscontent_id)).setCurrentItem(0);
		waitFor(() -> true);
		WebView page = article.getCurWebView();
		// Calls the page's WebViewClient directly with a picture URL, as a link tap would. That
		// starts ImagesBrowserActivity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://wap.news.example/pic/n01.png");
		assertEquals(ImagesBrowserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mood://mood.png.2");
		waitFor(() -> "心情提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(HttpFetcher.executeGet("http://wap.newsportal.example/portal/indexContentDiscuss.do?contentid=1001").contains("\"mood2\":1"));

		// Collecting stores the current article, so the first collected row has FIRST as its
		// title.
		tap(root, "收藏");
		assertEquals(FIRST, CollectDBHelper.instance(home).findAll().get(0).title);

		// SMS sharing starts an ACTION_SENDTO intent whose body is the title, the article address
		// and the fixed suffix.
		tap(root, "分享");
		tap(dialog(), "短信");
		Intent sms = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(FIRST + " http://wap.news.example/portal/news/content.do?channelid=1&contentid=1001（来自新闻客户端）",
				sms.getStringExtra("sms_body"));

		// Sina sharing opens ContentShareFragment in place, with tag 1 and text ending in the Sina
		// suffix.
		tap(root, "分享");
		tap(dialog(), "新浪微博");
		waitFor(() -> content(home) instanceof ContentShareFragment);
		assertEquals(1, content(home).getArguments().getInt("extra_tag"));
		assertTrue(content(home).getArguments().getString("extra_data").endsWith("（来自新闻客户端 新浪微博）"));
	}

	@Test
	public void theArticlesFontDialogComesBackAfterARotationAndSetsTheSize() throws Exception {
		// WeiboTest.home returns a controller, so the activity can be recreated in the middle of
		// the test.
		final ActivityController<HomePageActivity> c = WeiboTest.home();
		tap(c.get().getWindow().getDecorView(), "要闻");
		waitFor(() -> content(c.get()) instanceof ContentChanelItemNewsFragment && find(content(c.get()).getView(), FIRST) != null);
		tap(content(c.get()).getView(), FIRST);
		waitFor(() -> content(c.get()) instanceof ContentNewsFragment && ((ContentNewsFragment) content(c.get())).getCurNewsContent() != null);
		tap(content(c.get()).getView(), "字体");
		// Recreates the activity while the font dialog is open. The dialog must be shown again
		// afterwards.
		c.recreate();
		View fonts = dialog();
		// The restored dialog is found by its title string as tag. Its target fragment is the
		// recreated article, so the size is checked on the article that is now live.
		ContentNewsFragment article = (ContentNewsFragment) c.get().getSupportFragmentManager()
				.findFragmentByTag(c.get().getString(R.string.text_dialog_title_fontsize)).getTargetFragment();
		tap(fonts, "大号字体");
		assertEquals(WebSettings.TextSize.LARGER, article.getCurWebView().getSettings().getTextSize());
	}

	@Test
	public void aChannelLeftWhileItUpdatesTurnsNoHeaderPicturesBehindTheArticle() throws Exception {
		final int lists = requests("portal/news/list.do?channel=1");
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 2 && "当前已是最新内容".equals(ShadowToast.getTextOfLatestToast()));
		// The header picture pager of the channel list.
		ViewPager header = (ViewPager) channel.getView().findViewById(R.id.news_list_header_pager);
		// Climbs to the clickable row, as tap does, so the click can be sent right after the
		// refresh with no wait in between.
		View row = find(channel.getView(), "全市中小学暑假安排公布 7月13日起放假");
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		// 下拉刷新, 更新回来之前进入新闻
		channel.onRefresh();
		row.performClick();
		// Makes the article the current screen before the refresh reply arrives.
		channel.getFragmentManager().executePendingTransactions();
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 3);
		// Gives the refresh reply half a second of wall-clock time to be handled behind the
		// article.
		final long handled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > handled);
		int shown = header.getCurrentItem();
		// Advances the main looper's clock seven seconds. The header page must not have changed,
		// so no page turning was left running behind the article.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(shown, header.getCurrentItem());
	}

	@Test
	public void theLastArticleOfAPageLoadsTheChannelsMorePage() throws Exception {
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		ListView list = find(channel.getView(), ListView.class);
		// Scrolls so the last row of the first page can be tapped.
		list.setSelection(10);
		waitFor(() -> true);
		tap(channel.getView(), "珠江两岸夜景灯光提升工程完成");
		// Opening the last article of a page fetches the next page and confirms it with a toast.
		waitFor(() -> "已获取更多“要闻”".equals(ShadowToast.getTextOfLatestToast()));
		ViewPager pager = (ViewPager) content(home).getView().findViewById(R.id.viewpager_newscontent_id);
		// The article pager now holds 12 articles: the ten first-page rows plus the two from page
		// 2.
		assertEquals(12, pager.getAdapter().getCount());
	}

	@Test
	public void anArticleLeftWhileTheChannelsMorePageLoadsLeavesTheChannelShowing() throws Exception {
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		final int more = requests("portal/news/more.do");
		ListView list = find(channel.getView(), ListView.class);
		list.setSelection(10);
		waitFor(() -> true);
		// Holds the tasks from MoreTest.holdTasks, so the more request is sent only after the back
		// press below.
		CountDownLatch hold = MoreTest.holdTasks();
		tap(channel.getView(), "珠江两岸夜景灯光提升工程完成");
		home.onBackPressed();
		home.getSupportFragmentManager().executePendingTransactions();
		hold.countDown();
		// The more request is sent after the article has been left, and its reply is given half a
		// second to be handled.
		waitFor(() -> requests("portal/news/more.do") > more);
		final long handled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > handled);
		// The late reply must not replace the channel that is now showing.
		assertTrue(content(home) instanceof ContentChanelItemNewsFragment);
	}

	// ---- N3 ----

	/** From the start into the comments of the first article of 要闻. */
	static ContentCommentFragment openComments() throws Exception {
		ContentNewsFragment article = openArticle();
		final HomePageActivity home = (HomePageActivity) article.getActivity();
		((ViewPager) article.getView().findViewById(R.id.viewpager_newscontent_id)).setCurrentItem(0);
		waitFor(() -> true);
		tap(article.getView(), "评论");
		waitFor(() -> content(home) instanceof ContentCommentFragment && content(home).getView() != null
				&& texts(content(home).getView()).contains("说得好，支持！"));
		return (ContentCommentFragment) content(home);
	}

	/**
	 * Returns the first comment the server holds for the content id whose data field equals the
	 * text, or null. Its fields, such as id, parentid and up, are strings.
	 */
	static Map<String, String> comment(int contentid, String data) {
		for (Map<String, String> c : server.comments(contentid)) {
			if (data.equals(c.get("data"))) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void theCommentsLoadMoreAndAReplyAndAVoteUpReachTheServerAndShow() throws Exception {
		ContentCommentFragment comments = openComments();
		final View root = comments.getView();
		int top = 0;
		// Counts only top-level comments, those with parentid "0". The heading shows that count,
		// and the list ends with that many rows.
		for (Map<String, String> c : server.comments(1001)) {
			top += "0".equals(c.get("parentid")) ? 1 : 0;
		}
		assertTrue(texts(root).contains("评论：" + top));
		final ListView list = (ListView) root.findViewById(R.id.listview_comments_id);
		// The first scroll to the end loads the next page, shown once 好消息！ appears. The second
		// scroll must load the rest until the adapter holds every top-level comment.
		list.setSelection(list.getCount() - 1);
		final int all = top;
		waitFor(() -> find(root, "好消息！") != null);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getAdapter().getCount() == all);

		list.setSelection(0);
		waitFor(() -> true);
		// Reads the server's up count and the list request count before voting, so both can be
		// checked as deltas.
		final String up = comment(1001, "说得好，支持！").get("up");
		final int lists = requests("GET news/discuss/list.do");
		// Tapping a comment opens its menu of actions.
		tap(root, "说得好，支持！");
		root.findViewById(R.id.ll_comment_up).performClick();
		// 投票后重新载入第一页
		waitFor(() -> requests("GET news/discuss/list.do") > lists
				&& root.findViewById(R.id.page_load_ing).getVisibility() == View.GONE);
		// The vote raised the server's count by exactly one.
		assertEquals(Integer.parseInt(up) + 1, Integer.parseInt(comment(1001, "说得好，支持！").get("up")));

		tap(root, "说得好，支持！");
		root.findViewById(R.id.ll_comment_resp).performClick();
		// Waits 400 ms of wall-clock time after opening the reply before typing.
		final long replyAt = System.currentTimeMillis() + 400;
		waitFor(() -> System.currentTimeMillis() > replyAt);
		((EditText) root.findViewById(R.id.edit_comment_id)).setText("我也觉得好");
		tap(root, "发表");
		waitFor(() -> comment(1001, "我也觉得好") != null);
		// The reply is stored with the voted comment's id as its parentid.
		assertEquals(comment(1001, "说得好，支持！").get("id"), comment(1001, "我也觉得好").get("parentid"));
		waitFor(() -> texts(root).contains("我也觉得好"));
		// 发表后从第一页重新翻页, 后面的评论照样载入
		waitFor(() -> find(list, "我也觉得好") != null);
		list.setSelection(list.getCount() - 1);
		waitFor(() -> find(root, "好消息！") != null);
	}

	@Test
	public void aCommentOnAnArticleWhoseBodyDidNotLoadFailsWithAMessage() throws Exception {
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		// With the server down the article body cannot load, so the article's content stays empty.
		server.stop();
		try {
			tap(channel.getView(), "全市中小学暑假安排公布 7月13日起放假");
			waitFor(() -> "读取新闻失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
			tap(content(home).getView(), "评论");
			View root = content(home).getView();
			((EditText) root.findViewById(R.id.edit_comment_id)).setText("离线时的评论");
			tap(root, "发表");
			// Read without waiting: the post fails with the network toast as soon as it is sent.
			assertEquals("由于网络原因,评论失败.", ShadowToast.getTextOfLatestToast());
		} finally {
			startServer();
		}
	}

	@Test
	public void commentsLeftBeforeTheyLoadLeaveTheArticleShowing() throws Exception {
		ContentNewsFragment article = openArticle();
		final HomePageActivity home = (HomePageActivity) article.getActivity();
		// Baseline of comment list requests, to know when the list request of the screen that was
		// left has gone out.
		final int lists = requests("GET news/discuss/list.do");
		View comment = find(article.getView(), "评论");
		while (!comment.hasOnClickListeners()) {
			comment = (View) comment.getParent();
		}
		comment.performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		// Leaves the comments screen by its back button before its list has arrived.
		content(home).getView().findViewById(R.id.imgbtn_back_id).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> requests("GET news/discuss/list.do") > lists);
		final long handled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > handled);
		// After the reply has had half a second, the article is still the current screen.
		assertTrue(content(home) instanceof ContentNewsFragment);
	}

	@Test
	public void aCommentMenuLeftOpenOnTheLastCommentsScreenLeavesTheNextOneWorking() throws Exception {
		ContentCommentFragment comments = openComments();
		final HomePageActivity home = (HomePageActivity) comments.getActivity();
		// Leaves this screen with a comment's menu still open.
		tap(comments.getView(), "说得好，支持！");
		home.onBackPressed();
		waitFor(() -> content(home) instanceof ContentNewsFragment);
		tap(content(home).getView(), "评论");
		waitFor(() -> content(home) instanceof ContentCommentFragment && texts(content(home).getView()).contains("说得好，支持！"));
		View root = content(home).getView();
		tap(root, "说得好，支持！");
		// On the new comments screen, a tap must open the menu again and show the vote button.
		assertTrue(root.findViewById(R.id.ll_comment_up).isShown());
	}

	@Test
	public void withoutTheServerAPostOrVoteSaysSoAndOverlongTextIsFlagged() throws Exception {
		ContentCommentFragment comments = openComments();
		View root = comments.getView();
		EditText edit = (EditText) root.findViewById(R.id.edit_comment_id);
		// An empty post is refused with its own message.
		tap(root, "发表");
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		// 301 copies of one character. Setting the text alone triggers the too-long toast, without
		// a post.
		edit.setText(new String(new char[301]).replace('\0', '长'));
		assertEquals("评论内容过长,请修改!", ShadowToast.getTextOfLatestToast());

		server.stop();
		try {
			edit.setText("断网时的评论");
			tap(root, "发表");
			waitFor(() -> "由于网络原因,评论失败.".equals(ShadowToast.getTextOfLatestToast()));
			tap(root, "说得好，支持！");
			root.findViewById(R.id.ll_comment_up).performClick();
			waitFor(() -> "由于网络原因,支持失败.".equals(ShadowToast.getTextOfLatestToast()));
			// 下一页取不到: 不再一遍遍重取, 等待行去掉
			final ListView list = (ListView) root.findViewById(R.id.listview_comments_id);
			list.setSelection(list.getCount() - 1);
			// With the server down, the next page fails and the list settles at the ten rows of
			// the first page once the waiting row is removed.
			waitFor(() -> list.getAdapter().getCount() == 10);
		} finally {
			startServer();
		}
	}

	// ---- N4 ----

	static final String MODULE_LIST = "http://wap.news.example/portal/module/list.do?channel=";

	/** A channel's list on the sub-screen (SubContentActivity 0), started as the sub-navigation starts it. */
	static SubContentActivity openSubList(int channel, String name, final String firstRow) throws Exception {
		// Builds the channel as the sub-navigation does and lets launchSubContentActivity record
		// the start. The test then creates that activity from the recorded intent.
		HomePageActivity home = HomePageTest.openHome();
		SubNavigationListFragment.launchSubContentActivity(home, new Chanel(channel, -1, 0, name, MODULE_LIST + channel));
		final SubContentActivity list = Robolectric.buildActivity(SubContentActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// The list is ready once the expected first row is shown.
		waitFor(() -> find(list.getWindow().getDecorView(), firstRow) != null);
		return list;
	}

	/** The article sub-screen (SubContentActivity 203) the list started for its result. */
	static SubContentActivity openSubArticle(SubContentActivity list) throws Exception {
		// The list starts the article for a result.
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		// The same start is also recorded in the plain started-activity queue. Dropping it there
		// means a later getNextStartedActivity sees only newer starts.
		shadowOf(list).getNextStartedActivity();
		// Builds and sets up the article screen from the recorded intent, then waits until its
		// content has loaded.
		final SubContentActivity article = Robolectric.buildActivity(SubContentActivity.class, started.intent).setup().get();
		waitFor(() -> article(article).getCurNewsContent() != null);
		return article;
	}

	/** Presses the menu key, then the item. */
	static void menu(SubContentActivity a, int item) throws Exception {
		// Sends a full down and up of the menu key through the decor view, so the options menu
		// exists before clickMenuItem picks an item.
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		waitFor(() -> true);
		shadowOf(a).clickMenuItem(item);
		waitFor(() -> true);
	}

	static NewsContentFragment article(SubContentActivity a) {
		// The article fragment sits in the sub_layout_content container.
		return (NewsContentFragment) a.getSupportFragmentManager().findFragmentById(R.id.sub_layout_content);
	}

	@Test
	public void aSubScreenArticleLeftWhileItsListsMorePageLoadsClosesQuietly() throws Exception {
		SubContentActivity list = openSubList(1, "要闻", FIRST);
		ListView rows = find(list.getWindow().getDecorView(), ListView.class);
		// Scrolls to the end so the last row of the list is shown.
		rows.setSelection(rows.getCount() - 1);
		waitFor(() -> true);
		tap(list.getWindow().getDecorView(), "珠江两岸夜景灯光提升工程完成");
		final int more = requests("portal/module/more.do");
		// Holds tasks as in the home-page test, so the more request is sent only after the article
		// screen has been destroyed.
		CountDownLatch hold = MoreTest.holdTasks();
		ActivityController<SubContentActivity> article = Robolectric.buildActivity(SubContentActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup();
		// Pauses, stops and destroys the article before releasing the hold. The test has no
		// assertion and fails only if something throws or the request never goes out.
		article.pause().stop().destroy();
		hold.countDown();
		waitFor(() -> requests("portal/module/more.do") > more);
		final long handled = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > handled);
	}

	@Test
	public void aSubScreenListOpensAnArticleWhoseMenuCommentsCollectsSharesAndCopies() throws Exception {
		// Channel 2 is the 广州 list, whose first row is the article used below.
		SubContentActivity list = openSubList(2, "广州", "荔湾湖公园荷花进入盛花期");
		tap(list.getWindow().getDecorView(), "荔湾湖公园荷花进入盛花期");
		final SubContentActivity article = openSubArticle(list);
		assertEquals("荔湾湖公园荷花进入盛花期", article(article).getCurPros().title);

		menu(article, R.id.menu_comment);
		View comment = dialog();
		((EditText) comment.findViewById(R.id.et_comment_content)).setText("荷花开得正好");
		tap(comment, "发表");
		// The comment made through the menu dialog is stored under content id 1014, then added to
		// the page through addDiscussNext.
		waitFor(() -> comment(1014, "荷花开得正好") != null);
		waitFor(() -> shadowOf(article(article).getCurWebView()).getLastLoadedUrl().startsWith("javascript:addDiscussNext("));
		List<NewsContent.Discuss.Dis> shown = article(article).getCurNewsContent().discuss.discuss;
		// The newest comment is the last one in the article's discussion list.
		assertEquals("荷花开得正好", shown.get(shown.size() - 1).dis);

		menu(article, R.id.menu_collect);
		View collect = dialog();
		((EditText) collect.findViewById(R.id.et_collect_title)).setText("荷花");
		// Collecting through the dialog stores the edited title, not the article title.
		tap(collect, "收藏");
		assertEquals("荷花", CollectDBHelper.instance(article).findAll().get(0).title);

		menu(article, R.id.menu_share);
		tap(dialog(), "新浪微博");
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		menu(article, R.id.menu_copy);
		// Copying only asks the reader to select the text first.
		assertEquals("请选择要复制的文字", ShadowToast.getTextOfLatestToast());
		((ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE)).setText("荷花");
	}

	@Test
	public void anArticleWhoseAddressCarriesNoIdsOpensItsCommentMenuAndSendsNoMood() throws Exception {
		final int moods = requests("indexSetDiscussMood.do");
		// An article whose address carries only an id parameter, passed as a one-item list under
		// "pros".
		Pros pros = new Pros();
		pros.title = FIRST;
		pros.url = "http://wap.news.example/portal/news/content.do?id=1001";
		Bundle b = new Bundle();
		b.putSerializable("pros", new ArrayList<Pros>(Arrays.asList(pros)));
		// Opens the article sub-screen directly with type 203, as the list would.
		final SubContentActivity a = Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(HomePageTest.openHome(), "要闻", 203, b)).setup().get();
		// Waits until the page has loaded some URL, so the menu acts on a ready article.
		waitFor(() -> shadowOf(article(a).getCurWebView()).getLastLoadedUrl() != null);
		menu(a, R.id.menu_comment);
		tap(dialog(), "高兴");
		// Picking a mood sends no mood request for this article.
		assertEquals(moods, requests("indexSetDiscussMood.do"));
	}

	/** The title of the article the list asked the article sub-screen to open. */
	@SuppressWarnings("unchecked")
	static String opened(SubContentActivity list) {
		// The list sends the whole list of articles under "pros" and the tapped index under
		// "position". This returns the title at that index.
		Bundle b = shadowOf(list).getNextStartedActivityForResult().intent.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE);
		return ((List<Pros>) b.getSerializable("pros")).get(b.getInt("position")).title;
	}

	@Test
	public void aHeaderPictureAfterAnAdvertAndARowUnderNoHeaderOpenTheirOwnArticles() throws Exception {
		SubContentActivity list = openSubList(2, "广州", "荔湾湖公园荷花进入盛花期");
		final View root = list.getWindow().getDecorView();
		// The 广州 header includes an advert.
		assertTrue(texts(root).contains("广告：老字号月饼预订开始"));
		((ViewPager) root.findViewById(R.id.news_list_header_pager)).setCurrentItem(1);
		waitFor(() -> find(root, "北京路步行街千年古道遗址对外开放") != null);
		((View) find(root, "北京路步行街千年古道遗址对外开放").getParent()).findViewById(R.id.iv_news_list_header_item).performClick();
		assertEquals("北京路步行街千年古道遗址对外开放", opened(list));

		// Channel 4 has no header, so the position sent for a tapped row must still match that
		// row.
		SubContentActivity noHeader = openSubList(4, "娱乐", "粤剧经典剧目下月在友谊剧院上演");
		tap(noHeader.getWindow().getDecorView(), "粤剧经典剧目下月在友谊剧院上演");
		assertEquals("粤剧经典剧目下月在友谊剧院上演", opened(noHeader));
	}

	@Test
	public void theArticleMenuCountsAMoodAndSharesBySmsOrTencent() throws Exception {
		SubContentActivity list = openSubList(2, "广州", "荔湾湖公园荷花进入盛花期");
		tap(list.getWindow().getDecorView(), "荔湾湖公园荷花进入盛花期");
		final SubContentActivity article = openSubArticle(list);

		menu(article, R.id.menu_comment);
		// The first mood button reads "(0)". Tapping it posts that mood, and the article's count
		// for mood 0 becomes 1.
		tap(dialog(), "(0)");
		waitFor(() -> "心情提交成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> article(article).getCurNewsContent().discussMood.getMoods()[0] == 1);
		menu(article, R.id.menu_comment);
		RadioGroup moods = (RadioGroup) dialog().findViewById(R.id.rg_comment);
		// Reopening the menu shows the new count on the first button.
		assertEquals("(1)", ((RadioButton) moods.getChildAt(0)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();

		menu(article, R.id.menu_share);
		tap(dialog(), "短信息");
		// SMS sharing asks the reader to copy text first. Setting the clipboard then starts the
		// SMS intent, whose body is the copied text.
		assertEquals("请选择并复制要发送的文字，复制后将打开短信", ShadowToast.getTextOfLatestToast());
		((ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE)).setText("荷花进入盛花期");
		waitFor(() -> shadowOf(article).peekNextStartedActivity() != null);
		Intent sms = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("荷花进入盛花期", sms.getCharSequenceExtra("sms_body").toString());

		menu(article, R.id.menu_share);
		tap(dialog(), "腾讯微博");
		// Tencent sharing first starts OAuthV2AuthorizeWebView for a result.
		ShadowActivity.IntentForResult signIn = shadowOf(article).getNextStartedActivityForResult();
		assertEquals(OAuthV2AuthorizeWebView.class.getName(), signIn.intent.getComponent().getClassName());
		OAuthV2 oauth = new OAuthV2();
		oauth.setAccessToken("token");
		// Feeds back result code 2 with an OAuthV2 that holds a token. The share then goes ahead
		// and reports success.
		shadowOf(article).receiveResult(signIn.intent, 2, new Intent().putExtra("oauth", oauth));
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
