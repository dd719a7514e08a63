package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.os.Bundle;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.androidpn.Constants;
import com.elvedex.ycwb.androidpn.NotificationService;
import com.elvedex.ycwb.androidpn.XmppManager;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.custom.Dormant;

import java.util.List;

/** P1–P4: JPush and XMPP pushes, the offline download, the crash report. */
public class PushTest extends ServerTestBase {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The broadcast the JPush service sends for a custom message. */
	static Intent jpush(String id, String message, String extraJson) {
		Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		i.addCategory("com.elvedex.ycwb");
		i.putExtra("cn.jpush.android.PUSH_ID", id);
		i.putExtra("cn.jpush.android.MESSAGE", message);
		i.putExtra("cn.jpush.android.EXTRA", extraJson);
		return i;
	}

	static Notification lastNotification() {
		java.util.List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	@Test
	public void aJpushMessageShowsInThePagerAndATapOpensTheNews() throws Exception {
		String url = "http://wap.news.example/portal/news/content.do?channelid=1&contentid=1001";
		app().sendBroadcast(jpush("11", "管廊主体完工", "{clazz:'0',showType:'1',title:'管廊',channelName:'要闻',uri:'" + url + "'}"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
		NotificationActivity pager = c.get();
		assertEquals("1", pager.tv_broadcast_count.getText().toString());

		app().sendBroadcast(jpush("12", "暑假安排公布", "{clazz:'3',showType:'1',title:'暑假',uri:'http://wap.news.example/pic/n02.png'}"));
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		c.newIntent(shadowOf(app()).getNextStartedActivity());
		assertEquals("2", pager.tv_broadcast_count.getText().toString());

		pager.findViewById(R.id.tv_desktop_content).performClick();
		Intent news = shadowOf(pager).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(259, news.getIntExtra("index_flag", 0));
		HotsAndHomePage page = (HotsAndHomePage) news.getSerializableExtra("index_page");
		assertEquals(1, page.pics.size());
		assertEquals(url, page.pics.get(0).url);
	}

	@Test
	public void aStatusBarPushOpensThePicturesAndSwitchedOffNothingShows() throws Exception {
		app().sendBroadcast(jpush("13", "一组图片", "{clazz:'3',showType:'2',title:'图集',uri:'http://wap.news.example/pic/n03.png'}"));
		waitFor(() -> lastNotification() != null);
		Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
		assertEquals(ImagesDetailsActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://wap.news.example/pic/n03.png", ((ImagePros) tap.getSerializableExtra("images_pros")).url);

		app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("is_receive_broadcast", false).commit();
		app().sendBroadcast(jpush("14", "不该出现", "{clazz:'0',showType:'1'}"));
		waitFor(() -> true);
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
	}

	// ---- P2: XMPP (androidpn) through prosody, stubs/prosody ----

	@BeforeClass
	public static void startProsody() throws Exception {
		assertEquals(0, new ProcessBuilder("stubs/prosody/start").inheritIO().start().waitFor());
	}

	@After
	public void disconnectXmpp() throws Exception {
		if (Constants.xmppManager != null && Constants.xmppManager.getConnection() != null) {
			Constants.xmppManager.getConnection().disconnect();
		}
		Constants.xmppManager = null;
		Dormant.isDormant = false;
	}

	static SharedPreferences client() {
		return app().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** A connectivity change starts the push service, which registers an account and signs in. */
	static XMPPConnection connectXmpp() throws Exception {
		client().edit().putString(Constants.XMPP_HOST, "127.0.0.1").putInt(Constants.XMPP_PORT, 15222).commit();
		shadowOf(app()).clearStartedServices();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
		waitFor(() -> Constants.xmppManager.getConnection() != null && Constants.xmppManager.getConnection().isAuthenticated());
		return Constants.xmppManager.getConnection();
	}

	static void notifyXmpp(String... fields) throws Exception {
		String jid = client().getString(Constants.XMPP_USERNAME, null) + "@127.0.0.1/" + XmppManager.XMPP_RESOURCE_NAME;
		String[] cmd = new String[fields.length + 2];
		cmd[0] = "stubs/prosody/notify";
		cmd[1] = jid;
		System.arraycopy(fields, 0, cmd, 2, fields.length);
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	@Test
	public void anXmppNotificationShowsAndATapOpensTheNewsItNames() throws Exception {
		connectXmpp();
		String url = "http://wap.news.example/portal/news/content.do?channelid=1&contentid=1002";
		notifyXmpp("id=7", "clazz=0", "showType=2", "title=暑假", "message=暑假安排公布", "channelName=要闻", "uri=" + url);
		waitFor(() -> lastNotification() != null);

		Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
		assertEquals(SubContentActivity.class.getName(), tap.getComponent().getClassName());
		Bundle data = tap.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE);
		assertEquals(url, ((List<Pros>) data.getSerializable("pros")).get(0).url);
		SubContentActivity news = Robolectric.buildActivity(SubContentActivity.class, tap).setup().get();
		assertEquals("要闻", ((TextView) news.findViewById(R.id.tv_title)).getText().toString());

		// 从推送打开: 返回键回到应用的启动页
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withTheScreenOffTheHeartbeatKeepsTheAccountSignedIn() throws Exception {
		XMPPConnection first = connectXmpp();
		String user = client().getString(Constants.XMPP_USERNAME, null);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> alarms.peekNextScheduledAlarm() != null);
		assertTrue(Dormant.isDormant);

		first.disconnect();
		alarms.peekNextScheduledAlarm().operation.send();
		waitFor(() -> Constants.xmppManager.getConnection() != first && Constants.xmppManager.getConnection().isAuthenticated());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(user, client().getString(Constants.XMPP_USERNAME, null));

		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());
		assertTrue(!Dormant.isDormant);
	}
}
