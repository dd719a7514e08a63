package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.renbevia.info.jpush.PushState;
import com.renbevia.info.module.dbcache.CityDbHelper;
import com.renbevia.info.ui.WeatherActivity;
import com.renbevia.info.ui.WeatherCitySelectActivity;
import com.renbevia.info.ui.activity.PopupPushActivity;
import com.renbevia.info.ui.fragment.CityListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import newsserver.RenbeviaMediaEndpoints;

/** R4: the other version's weather and push screens. */
public class RenbeviaMediaTest extends ServerTestBase {

	@Before
	public void resetCityDb() throws Exception {
		Field f = CityDbHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** JPush 自定义消息的广播(两个接收器都收到;主版本的 NotificationReceiver 也收到) */
	private static void push(int id, int showType) {
		Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		i.addCategory("com.elvedex.ycwb");
		i.putExtra("cn.jpush.android.MESSAGE", "推送正文" + id);
		i.putExtra("cn.jpush.android.EXTRA", "{\"id\":" + id + ",\"title\":\"推送" + id + "\",\"showType\":" + showType + "}");
		app().sendBroadcast(i);
	}

	/** 服务器收到的这条消息的状态,排序后如 [2, 3] */
	private static List<Integer> reports(int id) {
		return RenbeviaMediaEndpoints.pushStatus().stream().filter(r -> r[0] == id).map(r -> r[1]).sorted()
				.collect(Collectors.toList());
	}

	/** 点开后显示推送对话框的通知数 */
	private static long popupNotifications() {
		return shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getAllNotifications().stream().filter(n -> new ComponentName(app(), PopupPushActivity.class)
						.equals(shadowOf(n.contentIntent).getSavedIntent().getComponent()))
				.count();
	}

	/** 启动过的推送对话框 */
	private static List<Intent> popups() {
		List<Intent> list = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			if (PopupPushActivity.class.getName().equals(i.getComponent().getClassName())) {
				list.add(i);
			}
		}
		return list;
	}

	@Test
	public void pushMessagesShowByTypeAndReportStatus() throws Exception {
		// 显示方式 1:renbevia 接收器发通知并报 3,主版本包中的接收器直接弹对话框并报 3;两者都先报 2
		push(11, 1);
		waitFor(() -> reports(11).size() == 4 && popupNotifications() == 1);
		assertEquals(Arrays.asList(2, 2, 3, 3), reports(11));
		assertEquals(1, popups().size());

		// 显示方式 2:renbevia 接收器弹对话框,另一个发通知,都只报 2
		push(12, 2);
		waitFor(() -> reports(12).size() == 2 && popupNotifications() == 2);
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(Arrays.asList(2, 2), reports(12));
		List<Intent> dialogs = popups();
		assertEquals(1, dialogs.size());

		// 对话框显示推送的标题与正文(附加 JSON 中没有正文时用消息文本),确定后关闭
		PopupPushActivity popup = Robolectric.buildActivity(PopupPushActivity.class, dialogs.get(0)).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("推送正文12", shadowOf(alert).getMessage().toString());
		assertEquals("推送12", shadowOf(alert).getTitle().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> popup.isFinishing());

		// 推送暂停:两个接收器都不显示,也不上报
		PushState.setPaused(true);
		push(13, 1);
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(2, popupNotifications());
		assertTrue(popups().isEmpty());
		assertTrue(reports(13).isEmpty());
		PushState.setPaused(false);
	}

	private static String text(WeatherActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void weatherOfTheChosenCity() throws Exception {
		Intent start = new Intent(app(), WeatherActivity.class).putExtra("extra_data", "北京");
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, start).setup().get();
		waitFor(() -> "北京".equals(text(w, R.id.weather_city)));
		assertEquals("-3℃~8℃", text(w, R.id.weather_temp));
		assertEquals("晴", text(w, R.id.weather_weather));

		// 分享:弹出平台列表,标题为城市天气
		w.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		assertEquals("北京天气", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// 选择城市:城市列表从服务器取来存入 city_list,按拼音缩写查找,选中的城市回到天气界面
		w.findViewById(com.renbevia.app.R.id.titleView_menu2).performClick();
		Intent select = shadowOf(w).getNextStartedActivityForResult().intent;
		WeatherCitySelectActivity s = Robolectric.buildActivity(WeatherCitySelectActivity.class, select).setup().get();
		ListView list = (ListView) s.findViewById(R.id.citylist_listview);
		waitFor(() -> list.getCount() == 4);
		assertEquals(4, CityDbHelper.getInstance(s).cities().countOf());
		s.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		EditText search = (EditText) ((CityListFragment) s.getSupportFragmentManager()
				.findFragmentById(R.id.cityselect_content)).popup.getContentView();
		search.setText("sh");
		waitFor(() -> list.getCount() == 2);
		assertEquals("上海", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertTrue(s.isFinishing());
		shadowOf(w).receiveResult(select, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> "上海".equals(text(w, R.id.weather_city)));
		assertEquals("多云", text(w, R.id.weather_weather));
		assertEquals("上海", w.getSharedPreferences("setting", 0).getString("location", null));
	}

	@Test
	public void weatherWithoutDataSharesNothing() throws Exception {
		// 服务器没有这个城市:界面空着,分享只给出提示
		Intent start = new Intent(app(), WeatherActivity.class).putExtra("extra_data", "火星");
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, start).setup().get();
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("weather/info.do")));
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals("", text(w, R.id.weather_city));
		w.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		assertEquals(w.getString(R.string.msg_weather_share), ShadowToast.getTextOfLatestToast());
	}
}
