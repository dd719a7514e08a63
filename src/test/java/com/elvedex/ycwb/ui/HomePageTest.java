/*
 * Tests the home page shell against the test server: tiles loaded from the server, switching
 * content fragments from the bottom menu, the start-up login, the update prompt and its download,
 * theme download, Back, and a launch with no index data. openHome goes from the splash through
 * skip into HomePageActivity and waits until the loading text is gone. texts collects visible text
 * in view-tree order and is reused by BaoliaoTest and ChannelsTest. The static userid is reset
 * before each test so login state never carries over.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.ui.fragment.ContentChanelCenterFragment;
import com.elvedex.ycwb.ui.fragment.ContentFavoriteFragment;
import com.elvedex.ycwb.ui.fragment.ContentHomePageFragment;
import com.elvedex.ycwb.ui.fragment.ContentMoreFragment;
import com.elvedex.ycwb.ui.fragment.dialog.UpdateDialogFragment;
import com.elvedex.ycwb.utils.PhoneInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** S2: the home page shell: tiles, bottom menu, login, update prompt, Back. */
public class HomePageTest extends ServerTestBase {

	@Before
	public void notLoggedIn() {
		// The static userid survives between tests; -1 means not logged in.
		HomePageActivity.userid = -1;
	}

	/** From the splash through "skip" into the home page, until its tiles have loaded. */
	static HomePageActivity openHome() throws Exception {
		Intent intent = StartTest.skip(StartTest.startSplash());
		final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		// Loading is over once the placeholder text is no longer shown.
		waitFor(() -> !texts(home.getWindow().getDecorView()).contains("正在加载…"));
		return home;
	}

	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// isShown also checks ancestors, so text inside a hidden container is skipped; buttons
		// count too, being TextViews.
		if (v.isShown() && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			// Depth first, so texts come back in the order the view tree holds them.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static Fragment content(HomePageActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_homepage_content_id);
	}

	static void tap(HomePageActivity home, int id) throws Exception {
		home.findViewById(id).performClick();
		waitFor(() -> true);
	}

	@Test
	public void tilesComeFromTheServerAndTheBottomMenuSwitchesScreens() throws Exception {
		HomePageActivity home = openHome();
		assertTrue(texts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("要闻", "广州", "体育", "娱乐", "财经")));

		tap(home, R.id.btn_chanel_id);
		assertTrue(content(home) instanceof ContentChanelCenterFragment);
		tap(home, R.id.btn_favorite_id);
		assertTrue(content(home) instanceof ContentFavoriteFragment);
		tap(home, R.id.btn_menu_id);
		assertTrue(content(home) instanceof ContentMoreFragment);
		tap(home, R.id.btn_home_id);
		assertTrue(content(home) instanceof ContentHomePageFragment);
	}

	@Test
	public void theLoginAtStartStoresTheServersUserid() throws Exception {
		Intent intent = StartTest.skip(StartTest.startSplash());
		// Reset after the splash, so only a login by the home page can end the wait.
		HomePageActivity.userid = -1;
		Robolectric.buildActivity(HomePageActivity.class, intent).setup();
		waitFor(() -> HomePageActivity.userid != -1);
		String name = PhoneInfo.getUserName(MaxTApplication.getInstance());
		for (Map<String, String> user : server.users()) {
			if (name.equals(user.get("username"))) {
				// Both values are compared as strings, since the server's user map holds strings.
				assertEquals(user.get("userid"), String.valueOf(HomePageActivity.userid));
				return;
			}
		}
		// Reached only if no server user has the phone's name.
		throw new AssertionError("the login did not register " + name);
	}

	@Test
	public void anOlderAppGetsTheUpdateDialogAndItsYesDownloads() throws Exception {
		Application app = MaxTApplication.getInstance();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Version code 0 is set before the home page opens, so its update check sees an older app.
		info.versionCode = 0;
		final HomePageActivity home = openHome();
		// The update dialog is a fragment tagged 提示.
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("提示") != null);
		UpdateDialogFragment dialog = (UpdateDialogFragment) home.getSupportFragmentManager().findFragmentByTag("提示");
		((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.elvedex.ycwb.io.download.DownloadService", service.getComponent().getClassName());
		assertTrue(new com.elvedex.ycwb.io.download.DownloadManager(app.getContentResolver(), app.getPackageName())
				.querySimpleDownloadInfoById(1).mUri.endsWith("/file/update.apk"));
	}

	@Test
	public void theThemePictureIsDownloadedForTheNextSplash() throws Exception {
		openHome();
		final android.content.SharedPreferences settings = MaxTApplication.getInstance().getSettingSharedPreferences();
		// The wait ends once a theme URL has been stored, which happens after the download.
		waitFor(() -> settings.getString("theme_url", "").length() > 0);
		assertTrue(settings.getString("theme_url", "").endsWith("/pic/theme.png"));
	}

	@Test
	public void backFromASubScreenReturnsHome() throws Exception {
		HomePageActivity home = openHome();
		tap(home, R.id.btn_menu_id);
		assertTrue(content(home) instanceof ContentMoreFragment);
		// Back from the More screen returns to the home page fragment rather than leaving the
		// activity.
		home.onBackPressed();
		waitFor(() -> true);
		assertTrue(content(home) instanceof ContentHomePageFragment);
	}

	@Test
	public void aNewsLaunchWithoutIndexDataShowsTheHomePage() throws Exception {
		// The index_flag asks for news, but no index data comes with it.
		Intent open = new Intent(MaxTApplication.getInstance(), HomePageActivity.class).putExtra("index_flag", 259);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, open).setup().get();
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("要闻"));
		assertTrue(content(home) instanceof ContentHomePageFragment);
	}
}
