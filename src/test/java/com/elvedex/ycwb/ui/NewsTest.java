package com.elvedex.ycwb.ui;

import static com.elvedex.ycwb.ui.HomePageTest.content;
import static com.elvedex.ycwb.ui.HomePageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemNewsFragment;
import com.elvedex.ycwb.ui.fragment.ContentListFragment;
import com.elvedex.ycwb.ui.fragment.ContentNewsFragment;
import com.elvedex.ycwb.utils.FileCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** N1–N4: channel news list, article, comments, and the sub-screens' list, article and article menu. */
public class NewsTest extends ServerTestBase {

	static final String FIRST = "珠江新城地下综合管廊主体完工";

	@Before
	public void freshCaches() throws Exception {
		HomePageActivity.userid = -1;
		// 手指点过屏幕: 列表不保留选中项
		((android.app.ActivityThread) org.robolectric.RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		Field f = ContentChanelItemNewsFragment.class.getDeclaredField("cacheData");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
		f = ContentListFragment.class.getDeclaredField("mCacheContentList");
		f.setAccessible(true);
		((LruCache<?, ?>) f.get(null)).evictAll();
	}

	// ---- helpers: find and tap what the screen shows ----

	static View find(View v, String text) {
		if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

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

	/** Taps the shown text: its first clickable ancestor, or the list row it sits in. */
	static void tap(View root, String text) throws Exception {
		View v = find(root, text);
		assertNotNull(text, v);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		ViewParent parent = v.getParent();
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		waitFor(() -> true);
	}

	/** Drags the list down from its middle, as a finger pulling to refresh. */
	static void pull(View ptr) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f;
		float y = ptr.getHeight() * 0.7f;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int dy = 20; dy <= 600; dy += 20) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y + 600, 0));
		waitFor(() -> true);
	}

	static int requests(String path) {
		int n = 0;
		for (String r : server.requests()) {
			n += r.contains(path) ? 1 : 0;
		}
		return n;
	}

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** From the start into a channel's news list by its home tile. */
	static ContentChanelItemNewsFragment openChannel(String name) throws Exception {
		final HomePageActivity home = HomePageTest.openHome();
		tap(home.getWindow().getDecorView(), name);
		waitFor(() -> content(home) instanceof ContentChanelItemNewsFragment && content(home).getView() != null
				&& find(content(home).getView(), ListView.class).getAdapter() instanceof HeaderViewListAdapter
				&& rows(find(content(home).getView(), ListView.class)) > 0);
		return (ContentChanelItemNewsFragment) content(home);
	}

	// ---- N1 ----

	@Test
	public void aTileOpensTheChannelListWhichRefreshesAndLoadsItsMorePage() throws Exception {
		final int lists = requests("portal/news/list.do?channel=1");
		final int mores = requests("portal/news/more.do?channel=1&page=2");
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final View root = channel.getView();
		final ListView list = find(root, ListView.class);
		assertTrue(texts(root).contains("要闻"));
		assertTrue(texts(root).contains(FIRST));
		assertEquals(10, rows(list));
		// 先读离线库(此时为空)再读网络, 随后再更新一次
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 2);

		pull(find(root, PullToRefreshListView.class));
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 3);

		list.setSelection(list.getCount() - 1);
		waitFor(() -> root.findViewById(R.id.btn_check_more) != null && root.findViewById(R.id.btn_check_more).isShown());
		root.findViewById(R.id.btn_check_more).performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals(mores + 1, requests("portal/news/more.do?channel=1&page=2"));
	}

	@Test
	public void withTheServerStoppedTheChannelShowsItsOfflineCopy() throws Exception {
		final int lists = requests("portal/news/list.do?channel=1");
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		waitFor(() -> requests("portal/news/list.do?channel=1") == lists + 2);
		home.onBackPressed();
		freshCaches();
		server.stop();
		try {
			tap(home.getWindow().getDecorView(), "要闻");
			waitFor(() -> content(home) instanceof ContentChanelItemNewsFragment && content(home).getView() != null
					&& texts(content(home).getView()).contains(FIRST));
			waitFor(() -> "获取数据出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			startServer();
		}
	}

	// ---- N2 ----

	/** From the start into the first article of 要闻. */
	static ContentNewsFragment openArticle() throws Exception {
		ContentChanelItemNewsFragment channel = openChannel("要闻");
		final HomePageActivity home = (HomePageActivity) channel.getActivity();
		tap(channel.getView(), "全市中小学暑假安排公布 7月13日起放假");
		waitFor(() -> content(home) instanceof ContentNewsFragment && ((ContentNewsFragment) content(home)).getCurNewsContent() != null);
		return (ContentNewsFragment) content(home);
	}

	static String page(WebView page) throws Exception {
		String url = shadowOf(page).getLastLoadedUrl();
		return url;
	}

	@Test
	public void anArticleShowsItsBodyTurnsPagesAndPostsACommentThatComesBack() throws Exception {
		ContentNewsFragment article = openArticle();
		View root = article.getView();
		assertEquals("要闻", ((TextView) root.findViewById(R.id.text_title_id)).getText().toString());
		assertEquals("全市中小学暑假安排公布 7月13日起放假", article.getCurPros().title);
		String html = new String(Files.readAllBytes(FileCache.getCacheNews(article.getCurPros().url).toPath()), "UTF-8");
		assertTrue(html.contains("市教育局发布通知"));
		assertTrue(html.contains("mood://mood.png.2"));

		ViewPager pager = (ViewPager) root.findViewById(R.id.viewpager_newscontent_id);
		pager.setCurrentItem(0);
		waitFor(() -> true);
		assertEquals(FIRST, article.getCurPros().title);
		assertTrue(shadowOf(article.getCurWebView()).getLastLoadedUrl().startsWith("javascript:addDiscussNext("));

		tap(root, "发表评论");
		assertEquals("评论内容无法为空", ShadowToast.getTextOfLatestToast());
		((EditText) root.findViewById(R.id.edit_newscomment_id)).setText("管廊建好了，少挖路");
		tap(root, "发表评论");
		waitFor(() -> server.comments(1001).get(0).get("data").equals("管廊建好了，少挖路"));
		waitFor(() -> shadowOf(article.getCurWebView()).getLastLoadedUrl().startsWith("javascript:addDiscussPre('管廊建好了，少挖路','我'"));
	}
}
