package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
}
