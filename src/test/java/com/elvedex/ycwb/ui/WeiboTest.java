/*
 * Exercises binding and sharing for the Sina and Tencent accounts from the home page, plus the
 * standalone Tencent share screen and a weibo channel page. home reaches HomePageActivity the way
 * a user does, through the splash skip, and keeps the ActivityController so tests can pause,
 * resume and recreate it. signInTencent plays out the authorize activity that the home page
 * started for a result and returns that result to it. Posts are read from StatusesAPI.posted() and
 * TAPI.posted(), and bound state from the row labels and WeiBoUtil.getOauth.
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

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.qqweibo.OAuthV2;
import com.elvedex.ycwb.ui.fragment.ContentShareFragment;
import com.elvedex.ycwb.utils.WeiBoUtil;
import com.tencent.weibo.api.TAPI;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** O3: binding the Sina and Tencent accounts, sharing a text to them, the Tencent share screen, a weibo channel. */
public class WeiboTest extends ServerTestBase {

	@Before
	public void notLoggedIn() {
		// userid is static and the splash sets it, so each test starts logged out.
		HomePageActivity.userid = -1;
	}

	static ActivityController<HomePageActivity> home() throws Exception {
		// The home page is built from the Intent that the splash's skip produced, so it gets the
		// real index extras.
		final ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class,
				StartTest.skip(StartTest.startSplash())).setup();
		// Waits until no view still shows the loading text.
		waitFor(() -> !texts(c.get().getWindow().getDecorView()).contains("正在加载…"));
		return c;
	}

	/** The Tencent sign-in page the app started runs while the home page waits, and its result goes back. */
	static void signInTencent(ActivityController<HomePageActivity> c) throws Exception {
		Intent request = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// Pausing the home page, building the authorize page, delivering its result and then
		// resuming follows the platform's order for a returning activity.
		c.pause();
		OAuthV2AuthorizeWebView page = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class, request).setup().get();
		shadowOf(c.get()).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		c.resume();
		waitFor(() -> true);
	}

	static List<String> statuses(ListView rows) {
		// Collects the status label of every row currently created, in list order.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_acount_status)).getText().toString());
		}
		return out;
	}

	@Test
	public void bothAccountsAreBoundAndOneIsUnbound() throws Exception {
		ActivityController<HomePageActivity> c = home();
		HomePageActivity home = c.get();
		// 帐号绑定:HomePageActivity 的动作 268435489
		home.clickAction(268435489, null);
		waitFor(() -> true);
		ListView rows = (ListView) home.findViewById(R.id.lstview_acount_other);
		// Row 0 binds with no extra step. Row 1 starts the Tencent authorize page for a result, so
		// one signInTencent completes both bindings.
		assertEquals(Arrays.asList("添加绑定", "添加绑定"), statuses(rows));
		MoreTest.clickRow(rows, 0);
		MoreTest.clickRow(rows, 1);
		signInTencent(c);
		assertEquals(Arrays.asList("解除绑定", "解除绑定"), statuses(rows));

		MoreTest.clickRow(rows, 0);
		// 转屏:确认框随界面重建,确认后仍解除绑定并刷新列表
		c.recreate();
		waitFor(() -> true);
		home = c.get();
		DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager()
				.findFragmentByTag(home.getString(R.string.text_dialog_acount_title));
		((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		rows = (ListView) home.findViewById(R.id.lstview_acount_other);
		// Only row 0 is unbound. Its account is held under getOauth(1), and row 1's under
		// getOauth(0).
		assertEquals(Arrays.asList("添加绑定", "解除绑定"), statuses(rows));
		assertNull(WeiBoUtil.getInstance(home).getOauth(1));
		assertNotNull(WeiBoUtil.getInstance(home).getOauth(0));
	}

	static void share(HomePageActivity home, String text, int tag) throws Exception {
		// Bundle of the text and the account tag, 1 for the Sina post and 0 for the Tencent one in
		// the tests below.
		Bundle b = new Bundle();
		b.putString("extra_data", text);
		b.putInt("extra_tag", tag);
		// 新闻正文的分享(ContentNewsFragment.shareNews)发出的动作
		home.clickAction(268435491, b);
		waitFor(() -> true);
	}

	@Test
	public void aSharedTextIsPostedToTheAccountItNames() throws Exception {
		ActivityController<HomePageActivity> c = home();
		final HomePageActivity home = c.get();
		share(home, "新浪分享的新闻", 1);
		View send = home.findViewById(R.id.btn_share_id);
		// 未绑定:第一次只登录,不发送
		send.performClick();
		// Nothing may have been posted after the first click.
		assertFalse(StatusesAPI.posted().contains("新浪分享的新闻"));
		send.performClick();
		// After the post, the home content must no longer be the share fragment.
		waitFor(() -> !(content(home) instanceof ContentShareFragment));
		assertTrue(StatusesAPI.posted().contains("新浪分享的新闻"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		share(home, "腾讯分享的新闻", 0);
		send = home.findViewById(R.id.btn_share_id);
		send.performClick();
		// An unbound Tencent account triggers the authorize page for a result, which signInTencent
		// completes.
		signInTencent(c);
		((EditText) home.findViewById(R.id.text_share_id)).setText("");
		send.performClick();
		// Sending an empty text is refused with a toast, and the fragment stays open.
		assertEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) home.findViewById(R.id.text_share_id)).setText("腾讯分享的新闻 改过");
		send.performClick();
		waitFor(() -> !(content(home) instanceof ContentShareFragment));
		assertTrue(TAPI.posted().contains("腾讯分享的新闻 改过"));
	}

	@Test
	public void leavingTheShareScreenWhileItSendsLeavesTheHomePageRunning() throws Exception {
		ActivityController<HomePageActivity> c = home();
		final HomePageActivity home = c.get();
		share(home, "发送中离开", 0);
		home.findViewById(R.id.btn_share_id).performClick();
		signInTencent(c);
		home.findViewById(R.id.btn_share_id).performClick();
		// 发送的结果回来之前返回
		home.findViewById(R.id.imgbtn_back_id).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		// The post still completes after the screen is left, and the home page must not return to
		// the share fragment.
		waitFor(() -> TAPI.posted().contains("发送中离开"));
		waitFor(() -> true);
		assertFalse(content(home) instanceof ContentShareFragment);
	}

	@Test
	public void theTencentShareScreenPostsThroughQqweiboAndAWeiboChannelShowsItsPage() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		OAuthV2 request = new OAuthV2();
		request.setClientId(WeiBoUtil.TENCENT_INFO.getClientId());
		// The authorize page is built directly from a request carrying the client id. Its result
		// Intent supplies the OAuthV2 that the share screen is launched with.
		OAuthV2AuthorizeWebView page = Robolectric.buildActivity(OAuthV2AuthorizeWebView.class,
				new Intent(home, OAuthV2AuthorizeWebView.class).putExtra("oauth", request)).setup().get();
		ShareActivity.launch(home, (OAuthV2) shadowOf(page).getResultIntent().getSerializableExtra("oauth"), "分享页的新闻");
		final ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		share.findViewById(R.id.btn_share_id).performClick();
		// The share screen finishing marks that the post completed.
		waitFor(share::isFinishing);
		assertTrue(TAPI.posted().contains("分享页的新闻"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// A channel with a URL makes NavigationHomeActivity load that address in its weibo
		// WebView.
		Chanel weibo = new Chanel(90, -1, -1, "微博", "http://wap.news.example/weibo/");
		NavigationHomeActivity.launch(home, new ArrayList<Chanel>(Arrays.asList(weibo)));
		NavigationHomeActivity channel = Robolectric.buildActivity(NavigationHomeActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		waitFor(() -> true);
		assertEquals(weibo.url, shadowOf((WebView) channel.findViewById(R.id.wv_weibo)).getLastLoadedUrl());
	}
}
