/*
 * Drives the article screens under Robolectric against the test server from ServerTestBase. An
 * item made by item is opened through AppContext.openNewsItem or the info version's
 * NewsBodyNormalActivity.start. The Intent that the launching activity started is read from its
 * shadow and used to build the article activity. Comments, share and favourites are reached the
 * same way, by building each screen from the Intent the previous click started. Assertions read
 * the views, server.requests(), CollectDBHelper, FileCache and the font_size setting, with waitFor
 * used wherever a result arrives later.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.utils.FileCache;
import com.renbevia.info.AppContext;
import com.renbevia.info.bean.NewsItemNormal;
import com.renbevia.info.ui.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** R2: the other version's article, its comments, share and favourites. */
public class RenbeviaNewsTest extends ServerTestBase {

	/** 首页 fragment 的静态尺寸在首次布局后保留;还原,后面的测试如首次启动一样打开首页 */

	static NewsItemNormal item(int id, String title) {
		// Builds the smallest item the article screens need: a relative content address carrying
		// the id (1001 gives news/content.do?contentid=1001) and a short title. The first test
		// shows that the title on screen comes from the loaded article, not from this field.
		NewsItemNormal item = new NewsItemNormal();
		item.url = "news/content.do?contentid=" + id;
		item.title = title;
		return item;
	}

	@Test
	public void openedItemLoadsCommentsAndCollects() throws Exception {
		Activity home = HomePageTest.openHome();
		AppContext.getInstance().openNewsItem(home, 1, item(1001, "管廊"));
		// openNewsItem only starts an activity. Robolectric records that start, so the Intent is
		// read back here and the article activity is built and set up by hand.
		Intent i = shadowOf(home).getNextStartedActivity();
		NewsBodyNormalActivity a = Robolectric.buildActivity(NewsBodyNormalActivity.class, i).setup().get();
		TextView title = (TextView) a.findViewById(R.id.titleText);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("珠江新城地下综合管廊主体完工", title.getText().toString());
		// The recorded request has a wap/ segment in front of the item's relative address, so the
		// screen resolves the address against a base before fetching it.
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("wap/news/content.do?contentid=1001")));
		assertEquals(View.GONE, a.findViewById(R.id.theme_loading_view).getVisibility());

		// 下滚后松手:半秒后底部栏隐藏
		WebView web = (WebView) a.findViewById(R.id.mid_page_cotent);
		web.scrollTo(0, 200);
		// The ACTION_UP after the scroll is the release mentioned in the comment above. Its
		// coordinates are not what is under test.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor(() -> a.findViewById(R.id.bar_newsbody).getVisibility() == View.GONE);

		// 跟帖:评论列表来自服务器,发出的评论存到服务器
		a.findViewById(R.id.id_btn_comment).performClick();
		Intent ci = shadowOf(a).getNextStartedActivity();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, ci).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.listview_comments_id);
		// The comment list fills after a server reply, so the test waits for a non-empty adapter
		// before it types a comment.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		((EditText) comments.findViewById(R.id.edit_comment_id)).setText("管廊早该修了");
		comments.findViewById(R.id.btn_comment_submit_id).performClick();
		// 服务器存下后输入框清空,列表重新加载
		waitFor(() -> ((EditText) comments.findViewById(R.id.edit_comment_id)).getText().length() == 0);
		// The reply is matched by prefix, because the recorded entry starts with the method and
		// the relative path.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST news/discuss/reply.do")));
	}

	/** 收藏两次只有一条;在首页收藏夹点开,正文从条目读取时的地址载入 */
	@Test
	public void aCollectedArticleIsOneFavouriteThatOpensWithItsBody() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		AppContext.getInstance().openNewsItem(home, 1, item(1001, "管廊"));
		NewsBodyNormalActivity a = Robolectric.buildActivity(NewsBodyNormalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.id_btn_collect).performClick();
		a.findViewById(R.id.id_btn_collect).performClick();
		// The collect button is clicked twice, and whatever the second click does, exactly one
		// favourite must be stored.
		assertEquals(1, CollectDBHelper.instance(a).findAll().size());

		HomePageTest.tap(home, R.id.btn_favorite_id);
		ListView list = (ListView) home.findViewById(R.id.listview_id);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The address is read back from the stored favourite by its title rather than rebuilt from
		// the item, so the check follows whatever address the article screen saved.
		String url = CollectDBHelper.instance(a).find("管廊").url;
		waitFor(() -> FileCache.getCacheNews(url) != null);
		// Opening from favourites is proven by the body reaching FileCache under that stored
		// address. The file is decoded as UTF-8 and must contain a sentence of the article text.
		assertTrue(new String(Files.readAllBytes(FileCache.getCacheNews(url).toPath()), "UTF-8").contains("管廊全长约六公里"));
	}

	/** 按地址打开的正文(类型 2):分享带上这个地址 */
	@Test
	public void anArticleOpenedByItsAddressSharesThatAddress() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the type 2 Intent directly, with the address itself as extra_data instead of an
		// item.
		Intent i = new Intent(from, NewsBodyNormalActivity.class).putExtra("extra_tag", 2)
				.putExtra("extra_data", "news/content.do?contentid=1001");
		NewsBodyNormalActivity a = Robolectric.buildActivity(NewsBodyNormalActivity.class, i).setup().get();
		TextView title = (TextView) a.findViewById(R.id.titleText);
		waitFor(() -> title.getText().length() > 0);
		a.findViewById(R.id.id_btn_share).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// Clicks the first platform in the share dialog. endsWith allows the screen to put a base
		// in front of the relative address it passes on as extra_data2.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("extra_data2").endsWith("news/content.do?contentid=1001"));
	}

	/** 资讯版正文:start 打开,字体档位存入设置并用于网页,跟帖标题栏的发送键把评论发到服务器 */
	@Test
	public void infoArticleKeepsFontSizeAndSendsComment() throws Exception {
		Activity home = HomePageTest.openHome();
		com.renbevia.info.ui.NewsBodyNormalActivity.start(home, 2, item(1001, "管廊"));
		com.renbevia.info.ui.NewsBodyNormalActivity a = Robolectric.buildActivity(
				com.renbevia.info.ui.NewsBodyNormalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webview);
		// The info version injects the article as data through loadDataWithBaseURL rather than
		// loading a URL, so the test waits for that call to be recorded.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("管廊全长约六公里"));

		// 下滚后松手:半秒后标题栏与底部菜单隐藏,回到顶部再显示
		web.scrollTo(0, 200);
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		View bottom = a.findViewById(R.id.newsbody_normal_bottom_menu);
		waitFor(() -> bottom.getVisibility() == View.GONE);
		web.scrollTo(0, 0);
		// Scrolling back to the top shows the menu at once, with no wait, unlike hiding it.
		assertEquals(View.VISIBLE, bottom.getVisibility());

		// 字体:选“大号”,存为档位序号,网页与下次打开都用它
		a.findViewById(R.id.newsbody_normal_font).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView sizes = (ListView) shadowOf(dialog).getView();
		waitFor(() -> sizes.getChildCount() > 1);
		// Row 1 of the size dialog is picked once the list has created at least two child views.
		sizes.performItemClick(sizes.getChildAt(1), 1, 1);
		// The preference holds the enum's ordinal as an int. The default of -1 makes the assertion
		// fail if nothing was written.
		assertEquals(WebSettings.TextSize.LARGER.ordinal(), AppContext.getInstance().getSettings().getInt("font_size", -1));
		assertEquals(WebSettings.TextSize.LARGER, web.getSettings().getTextSize());
		// A second screen built from the same Intent must read LARGER back from the saved setting.
		com.renbevia.info.ui.NewsBodyNormalActivity again = Robolectric.buildActivity(
				com.renbevia.info.ui.NewsBodyNormalActivity.class, a.getIntent()).setup().get();
		assertEquals(WebSettings.TextSize.LARGER, ((WebView) again.findViewById(R.id.webview)).getSettings().getTextSize());

		// 分享:选平台 → 分享界面,文字为标题,超过 100 字不分享,分享完成后提示并关闭
		a.findViewById(R.id.newsbody_normal_share).performClick();
		AlertDialog platforms = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(platforms).clickOnItem(0);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		EditText text = (EditText) share.findViewById(R.id.share_content_text);
		assertEquals("管廊", text.getText().toString());
		// Replacing the 101 zero chars gives 101 copies of 字, one over the limit. The counter
		// therefore shows 100 − 101 = −1.
		text.setText(new String(new char[101]).replace('\0', '字'));
		assertEquals("还可以输入-1字", ((TextView) share.findViewById(R.id.share_wordsleft_text)).getText().toString());
		// The title bar's menu button sends the share. With 101 characters it is refused with a
		// toast.
		share.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		assertEquals("分享内容不能超过100字", ShadowToast.getTextOfLatestToast());
		text.setText("管廊好");
		share.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		// With three characters the share goes through, and the screen finishing marks completion
		// before the success toast is checked.
		waitFor(() -> share.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.newsbody_normal_comment).performClick();
		com.renbevia.info.ui.CommentActivity c = Robolectric.buildActivity(
				com.renbevia.info.ui.CommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Waits until the comment screen's input view exists before text is typed into it.
		waitFor(() -> c.findViewById(R.id.edit_comment_id) != null);
		((EditText) c.findViewById(R.id.edit_comment_id)).setText("资讯版跟帖");
		// In this version the comment is sent from the title bar's menu button, not from a submit
		// button.
		c.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		waitFor(() -> ((EditText) c.findViewById(R.id.edit_comment_id)).getText().length() == 0);
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST news/discuss/reply.do")));

		// 首页:回到程序的首页
		a.findViewById(R.id.newsbody_normal_home).performClick();
		assertEquals(HomePageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** 正文读取失败:显示“加载失败,点击重试”,点击后再次请求 */
	@Test
	public void infoArticleThatFailsOffersRetry() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Id 9999 makes the article fetch fail, which drives the retry path.
		com.renbevia.info.ui.NewsBodyNormalActivity.start(from, 3, item(9999, "不存在"));
		com.renbevia.info.ui.NewsBodyNormalActivity a = Robolectric.buildActivity(
				com.renbevia.info.ui.NewsBodyNormalActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		View retry = a.findViewById(R.id.load_ing_empty);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		retry.performClick();
		// Clicking retry hides the prompt at once, before the new request finishes.
		assertEquals(View.GONE, retry.getVisibility());
		// Exactly two requests for id 9999 are expected: the first load and the one retry.
		waitFor(() -> server.requests().stream().filter(r -> r.contains("contentid=9999")).count() == 2);
	}
}
