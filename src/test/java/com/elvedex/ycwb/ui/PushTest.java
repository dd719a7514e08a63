/*
 * Robolectric tests for push handling: JPush broadcasts, XMPP notifications through a local
 * prosody started by scripts, the offline download service and the crash handler. Pushes are
 * broadcast to the application. Their effects are read from the started activities and services,
 * the posted notifications and the intents those notifications would send. Constants.xmppManager
 * and Dormant.isDormant are static and shared, so they are reset after each test, while prosody is
 * started once for the whole class.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.androidpn.Constants;
import com.elvedex.ycwb.androidpn.NotificationIQ;
import com.elvedex.ycwb.androidpn.NotificationService;
import com.elvedex.ycwb.androidpn.XmppManager;
import com.elvedex.ycwb.debug.DefaultException;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageFetcher;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.News;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.service.OfflineService;
import com.elvedex.ycwb.ui.fragment.NewsContentFragment;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.custom.Dormant;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import newsserver.NewsServer;
import newsserver.PushEndpoints;

/** P1–P4: JPush and XMPP pushes, the offline download, the crash report. */
public class PushTest extends ServerTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The broadcast the JPush service sends for a custom message. */
	static Intent jpush(String id, String message, String extraJson) {
		// The action, the category and the extra keys are those the app's JPush receiver listens
		// for.
		Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		i.addCategory("com.elvedex.ycwb");
		i.putExtra("cn.jpush.android.PUSH_ID", id);
		i.putExtra("cn.jpush.android.MESSAGE", message);
		i.putExtra("cn.jpush.android.EXTRA", extraJson);
		return i;
	}

	static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** What a tap on the posted notification that opens the screen sends, or null. */
	static Intent tapOn(Class<?> screen) {
		// Returns the first notification whose tap intent names the screen's class. Intents
		// without a component are skipped, and the result is null when none match.
		for (Notification n : notifications()) {
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			if (tap.getComponent() != null && tap.getComponent().getClassName().equals(screen.getName())) {
				return tap;
			}
		}
		return null;
	}

	@Test
	public void aJpushMessageShowsInThePagerAndATapOpensTheNews() throws Exception {
		String url = "http://wap.news.example/portal/news/content.do?channelid=1&contentid=1001";
		// clazz 0 with showType 1 shows the message in the pager. The first message starts
		// NotificationActivity, and later ones reach the same controller through newIntent.
		app().sendBroadcast(jpush("11", "管廊主体完工", "{clazz:'0',showType:'1',title:'管廊',channelName:'要闻',uri:'" + url + "'}"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		NotificationActivity pager = c.get();
		assertEquals("1", pager.tv_broadcast_count.getText().toString());

		app().sendBroadcast(jpush("12", "暑假安排公布", "{clazz:'3',showType:'1',title:'暑假',uri:'http://wap.news.example/pic/n02.png'}"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		c.newIntent(shadowOf(app()).getNextStartedActivity());
		assertEquals("2", pager.tv_broadcast_count.getText().toString());
		// 第三条插在当前这条之后: 下一页就是它
		app().sendBroadcast(jpush("15", "地铁试运行", "{clazz:'3',showType:'1',title:'地铁',uri:'http://wap.news.example/pic/n01.png'}"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		c.newIntent(shadowOf(app()).getNextStartedActivity());
		// Child positions are only valid after layout, so the pages are read once no layout is
		// pending.
		waitFor(() -> !pager.mViewPager.isLayoutRequested());
		// Only the laid-out pages are read: the current one and the new message placed after it.
		assertEquals(List.of("管廊主体完工", "地铁试运行"), pages(pager.mViewPager));

		// Tapping the text opens home with index_flag 259 and a HotsAndHomePage whose single
		// picture carries the news URL.
		pager.findViewById(R.id.tv_desktop_content).performClick();
		Intent news = shadowOf(pager).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(259, news.getIntExtra("index_flag", 0));
		HotsAndHomePage page = (HotsAndHomePage) news.getSerializableExtra("index_page");
		assertEquals(1, page.pics.size());
		assertEquals(url, page.pics.get(0).url);
	}

	/** The texts of the pager's pages, left to right. */
	static List<String> pages(ViewGroup pager) {
		// Children are not kept in page order, so they are sorted by their left edge.
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			views.add(pager.getChildAt(i));
		}
		views.sort((a, b) -> a.getLeft() - b.getLeft());
		List<String> texts = new ArrayList<String>();
		for (View v : views) {
			texts.add(((TextView) v.findViewById(R.id.tv_desktop_content)).getText().toString());
		}
		return texts;
	}

	@Test
	public void aStatusBarPushOpensThePicturesBootStartsThePushServiceAndSwitchedOffNeither() throws Exception {
		// showType 2 posts a status-bar notification instead. A tap on it opens the pictures
		// screen with the pushed URL.
		app().sendBroadcast(jpush("13", "一组图片", "{clazz:'3',showType:'2',title:'图集',uri:'http://wap.news.example/pic/n03.png'}"));
		waitFor(() -> tapOn(ImagesDetailsActivity.class) != null);
		Intent tap = tapOn(ImagesDetailsActivity.class);
		assertEquals("http://wap.news.example/pic/n03.png", ((ImagePros) tap.getSerializableExtra("images_pros")).url);
		// Clears the started services, so the one seen next can only have come from the boot
		// broadcast.
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		// With the setting off, neither a push nor a boot may start anything. The one notification
		// left is from the earlier push.
		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_receive_broadcast", false).commit();
		app().sendBroadcast(jpush("14", "不该出现", "{clazz:'0',showType:'1'}"));
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> true);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertNull(shadowOf(app()).getNextStartedService());
		assertEquals(1, notifications().size());
	}

	@Test
	public void aSoundingPushReleasesItsPlayerWhenTheSoundFailsOrEnds() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every player created, so the test can check each one's state.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// 提示音放不了
		app().sendBroadcast(jpush("16", "地铁试运行", "{clazz:'0',showType:'1'}"));
		waitFor(() -> players.size() == 1);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

		// 提示音放完 (XMPP推送)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		NotificationIQ sound = new NotificationIQ();
		sound.setShowType("1");
		app().sendBroadcast(new Intent(Constants.ACTION_SHOW_NOTIFICATION).putExtra(Constants.NOTIFICATION_ENTITY, sound));
		waitFor(() -> players.size() == 2);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	// ---- P2: XMPP (androidpn) through prosody, stubs/prosody ----

	@BeforeClass
	public static void startProsody() throws Exception {
		// The start script must exit with 0 before any XMPP test runs.
		assertEquals(0, new ProcessBuilder("stubs/prosody/start").inheritIO().start().waitFor());
	}

	@After
	public void resetStatics() throws Exception {
		// Disconnects and clears the statics, so the next test builds a fresh connection and does
		// not start out dormant.
		if (Constants.xmppManager != null && Constants.xmppManager.getConnection() != null) {
			Constants.xmppManager.getConnection().disconnect();
		}
		Constants.xmppManager = null;
		Dormant.isDormant = false;
	}

	static SharedPreferences client() {
		return app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** A connectivity change starts the push service, which registers an account and signs in to the app's own XMPP server. */
	static XMPPConnection connectXmpp() throws Exception {
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the test builds and starts the service
		// itself.
		Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
		waitFor(() -> Constants.xmppManager.getConnection() != null && Constants.xmppManager.getConnection().isAuthenticated());
		return Constants.xmppManager.getConnection();
	}

	static void notifyXmpp(String... fields) throws Exception {
		// The target address is made of the username the service registered, the local host and
		// the app's resource name.
		String jid = client().getString(Constants.XMPP_USERNAME, null) + "@127.0.0.1/" + XmppManager.XMPP_RESOURCE_NAME;
		String[] cmd = new String[fields.length + 2];
		cmd[0] = "stubs/prosody/notify";
		cmd[1] = jid;
		System.arraycopy(fields, 0, cmd, 2, fields.length);
		// Each field is passed to the notify script as a key=value argument.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	@Test
	public void anXmppNotificationShowsAndATapOpensTheNewsItNames() throws Exception {
		connectXmpp();
		String url = "http://wap.news.example/portal/news/content.do?channelid=1&contentid=1002";
		// clazz 0 with showType 2 posts a notification that opens the named news in
		// SubContentActivity.
		notifyXmpp("id=7", "clazz=0", "showType=2", "title=暑假", "message=暑假安排公布", "channelName=要闻", "uri=" + url);
		waitFor(() -> tapOn(SubContentActivity.class) != null);

		Intent tap = tapOn(SubContentActivity.class);
		Bundle data = tap.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE);
		assertEquals(url, ((List<Pros>) data.getSerializable("pros")).get(0).url);
		SubContentActivity news = Robolectric.buildActivity(SubContentActivity.class, tap).setup().get();
		assertEquals("要闻", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());

		// 从推送打开: 返回键回到应用的启动页
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// From a push, the back key starts MainActivity instead of only closing the screen.
		assertEquals(MainActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());

		// 视频推送: 点击后在推送页显示
		notifyXmpp("id=8", "clazz=1", "showType=2", "title=视频", "message=一段视频", "uri=http://wap.news.example/v/1");
		waitFor(() -> tapOn(NotificationActivity.class) != null);
		NotificationActivity pager = Robolectric.buildActivity(NotificationActivity.class, tapOn(NotificationActivity.class)).setup().get();
		assertEquals("一段视频", ((TextView) pager.findViewById(R.id.tv_desktop_content)).getText().toString());
	}

	@Test
	public void withTheScreenOffTheHeartbeatKeepsTheAccountSignedIn() throws Exception {
		XMPPConnection first = connectXmpp();
		String user = client().getString(Constants.XMPP_USERNAME, null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Turning the screen off schedules the heartbeat alarm and sets the dormant flag.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertTrue(Dormant.isDormant);

		// Drops the connection, then fires the alarm. The heartbeat must sign in again on a new
		// connection with the same stored username, while holding a wake lock.
		first.disconnect();
		alarms.peekNextScheduledAlarm().operation.send();
		waitFor(() -> Constants.xmppManager.getConnection() != first && Constants.xmppManager.getConnection().isAuthenticated());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(user, client().getString(Constants.XMPP_USERNAME, null));

		// Turning the screen on cancels the alarms and clears the dormant flag.
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());
		assertTrue(!Dormant.isDormant);
	}

	// ---- P3: offline download ----

	static final String CHANNEL = NewsServer.BASE + "portal/news/programs.do?channel=1";

	static void startOffline() {
		// A single channel whose program list is CHANNEL.
		ArrayList<Chanel> navs = new ArrayList<Chanel>();
		navs.add(new Chanel(1, -1, 0, "要闻", CHANNEL));
		Intent intent = new Intent(app(), OfflineService.class).putExtra(OfflineService.EXTRA_NAVS, navs);
		Robolectric.buildService(OfflineService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void onWifiTheOfflineDownloadKeepsListsArticlesAndPicturesForUseWithoutTheServer() throws Exception {
		// Resets isOfflined and reports a connected wifi network, which the service requires.
		JsonFetcher.isOfflined = false;
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		startOffline();
		// The download counts as done once the first notification has the auto-cancel flag.
		waitFor(() -> !notifications().isEmpty() && (notifications().get(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("离线下载完成", shadowOf(notifications().get(0)).getContentTitle());

		// The server is stopped, so everything below is read from what was stored. The finally
		// starts it again for the tests that follow.
		server.stop();
		try {
			News list = (News) JsonFetcher.getOfflineObject(CHANNEL);
			Pros first = list.programs.pros.get(0);
			assertTrue(ImageFetcher.downloadBitmap(app(), first.pic) != null);

			ArrayList<Pros> pros = new ArrayList<Pros>(list.programs.pros);
			Bundle data = new Bundle();
			data.putSerializable(NewsContentFragment.EXTRA_PROS, pros);
			Intent open = SubContentActivity.buildIntent(app(), "要闻", SubContentActivity.SUB_CONTENT_BROWSER_NEWS, data);
			SubContentActivity sub = Robolectric.buildActivity(SubContentActivity.class, open).setup().get();
			NewsContentFragment article = (NewsContentFragment) sub.getSupportFragmentManager().findFragmentById(R.id.sub_layout_content);
			waitFor(() -> shadowOf(article.getCurWebView()).getLastLoadedUrl() != null);
			// The article loads a file URI, and the stored page read from it must contain the
			// first title.
			String page = new String(Files.readAllBytes(new java.io.File(new java.net.URI(shadowOf(article.getCurWebView()).getLastLoadedUrl())).toPath()), StandardCharsets.UTF_8);
			assertTrue(page.contains(first.title));
		} finally {
			startServer();
		}
	}

	@Test
	public void offWifiTheOfflineDownloadRefuses() throws Exception {
		// No wifi is reported here, so the service refuses with a toast and posts no notification.
		startOffline();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("离线下载只能在WIFI网络下使用", ShadowToast.getTextOfLatestToast());
		assertTrue(notifications().isEmpty());
	}

	// ---- P4: crash report ----

	@Test
	public void aCrashIsLoggedAndTheNextHomePageAsksToUploadIt() throws Exception {
		// Saves the previous handler and puts it back in the finally, because creating home
		// installs its own.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Creating home installs DefaultException as the default handler. No crash flag is set
		// yet, so no dialog appears.
		Robolectric.buildActivity(HomePageActivity.class).create();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		DefaultException crashes = DefaultException.getInstance(app());
		assertTrue(handler == crashes);
		try {
			// 其他线程的异常只记入日志
			handler.uncaughtException(new Thread("worker"), new IllegalStateException("后台线程出错"));
			assertTrue(!crashes.getFlag());
			// 主线程崩溃: 记下标志并结束进程(这里拦下System.exit)
			System.setSecurityManager(new SecurityManager() {
				@Override
				public void checkPermission(java.security.Permission perm) {
				}

				@Override
				public void checkExit(int status) {
					throw new SecurityException("exit " + status);
				}
			});
			try {
				handler.uncaughtException(Thread.currentThread(), new IllegalStateException("主线程崩溃"));
				// Getting here means the handler did not try to exit.
				throw new AssertionError("the process should have ended");
			} catch (SecurityException exit) {
				assertEquals("exit 0", exit.getMessage());
			} finally {
				System.setSecurityManager(null);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(crashes.getFlag());

		// 下次启动首页: 询问, 帮助 → 日志上传到服务器
		java.io.File log = L.getLogFile();
		// Helping sends the log, which holds both crash messages, to the server and then clears
		// the flag.
		askedOnNextHomePage(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !PushEndpoints.crashLogs().isEmpty() && !crashes.getFlag());
		String uploaded = PushEndpoints.crashLogs().get(0);
		assertTrue(uploaded.contains("后台线程出错") && uploaded.contains("主线程崩溃"));
		assertTrue(!log.exists());

		// 不帮: 只清除标志
		crashes.setFlag(true);
		askedOnNextHomePage(DialogInterface.BUTTON_NEGATIVE);
		waitFor(() -> !crashes.getFlag());
		assertEquals(1, PushEndpoints.crashLogs().size());
	}

	static void askedOnNextHomePage(int button) throws Exception {
		// Resetting means that an older dialog cannot satisfy the wait below.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(HomePageActivity.class).create();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("糟糕,程序出错了!", shadowOf(ask).getTitle());
		ask.getButton(button).performClick();
	}
}
