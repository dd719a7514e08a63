/*
 * Drives MainActivity, the launcher splash. startSplash builds it and waits until either the skip
 * image from a loaded index or an alert dialog exists. skip touches that image and returns the
 * Intent it started. Tests check the index data handed to HomePageActivity, the cached-index and
 * retry-dialog paths with the server stopped, and the exit dialog on back. HomePageActivity.userid
 * is static, so it is reset before every test to keep the logged-in check meaningful.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.ui.fragment.dialog.ExitFragmentDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** S1: the splash, its hot pictures, the way into the home page, the offline and failure paths. */
public class StartTest extends ServerTestBase {

	/**
	 * The key under which the fetched index is kept in OfflineDBHelper. Deleting it removes the
	 * cached copy.
	 */
	static final String INDEX = "http://wap.news.example/app/index/in.do";

	@Before
	public void notLoggedIn() {
		HomePageActivity.userid = -1;
	}

	/** Starts the launcher activity and waits until the hot pictures or a dialog show. */
	static MainActivity startSplash() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Either outcome ends the wait, so callers must check which one they got.
		waitFor(() -> main.findViewById(R.id.image_skip_id) != null || ShadowAlertDialog.getLatestAlertDialog() != null);
		return main;
	}

	static Intent skip(MainActivity main) {
		View skip = main.findViewById(R.id.image_skip_id);
		// Sends a press and a release at the same moment at the view's origin, so the image sees
		// one tap.
		skip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		skip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void splashShowsTheIndexHotPicturesAndSkipOpensTheHomePage() throws Exception {
		MainActivity main = startSplash();
		assertEquals("本地球队主场二比一逆转取胜", ((TextView) main.findViewById(R.id.text_news_logo_title)).getText().toString());

		Intent home = skip(main);
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		// The home Intent carries an index_flag and the serialized HotsAndHomePage, whose nav list
		// is checked for its seven entries.
		assertEquals(257, home.getIntExtra("index_flag", 0));
		HotsAndHomePage index = (HotsAndHomePage) home.getSerializableExtra("index_page");
		assertEquals(7, index.nav.size());
		// userid was reset to −1, so a positive value shows that the splash logged in.
		assertTrue(HomePageActivity.userid > 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void withTheServerDownTheCachedIndexShowsAndWithoutItTheRetryDialog() throws Exception {
		// The first run, with the server up, fills the offline cache that the next run falls back
		// to.
		startSplash();
		server.stop();
		try {
			MainActivity offline = startSplash();
			assertEquals("更新新闻失败,请稍后手动更新", ShadowToast.getTextOfLatestToast());
			// With the server down the cached index still builds the splash page, and a failure
			// toast is shown.
			assertTrue(offline.findViewById(R.id.text_news_logo_title) != null);

			// With the cache removed there is nothing to show, so the splash offers a dialog with
			// retry and exit.
			OfflineDBHelper.getInstance().delete(INDEX);
			startSplash();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("重试", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		} finally {
			// The server is restarted even if an assertion fails, so later tests find it running.
			startServer();
		}
	}

	@Test
	public void backShowsTheExitDialog() throws Exception {
		MainActivity main = startSplash();
		// Back on the splash adds a dialog fragment tagged exit. The test waits for it because the
		// transaction is committed later.
		main.onBackPressed();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("exit") != null);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("exit") instanceof ExitFragmentDialog);
	}
}
