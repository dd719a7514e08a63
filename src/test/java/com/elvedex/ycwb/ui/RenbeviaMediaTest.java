/*
 * Robolectric tests drive push receivers, the weather and city-selection screens, the video
 * player, picture viewers, gallery image compression and editing, and several custom tab, pager
 * and title widgets against the test server that ServerTestBase supplies. Each test builds
 * activities through Robolectric, acts on their views or shadows, and uses the inherited waitFor
 * to poll until asynchronous work settles before asserting. Toasts, the latest alert dialog, the
 * latest popup window and the started-activity queue are global shadow state, so each assertion
 * reads them right after the action that should have changed them. RenbeviaMediaEndpoints exposes
 * the push status reports the server has received.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.ui.widget.VideoView;
import com.renbevia.app.util.ImageUtils;
import com.renbevia.info.bean.NewsItemImage;
import com.renbevia.info.jpush.PushState;
import com.renbevia.info.module.dbcache.CityDbHelper;
import com.renbevia.info.ui.ImageBrowseActivity;
import com.renbevia.info.ui.ImageOptionActivity;
import com.renbevia.info.ui.ImageViewActivity;
import com.renbevia.info.ui.ImageZoomActivity;
import com.renbevia.info.ui.VideoItem;
import com.renbevia.info.ui.VideoPlayerActivity;
import com.renbevia.info.ui.WeatherActivity;
import com.renbevia.info.ui.WeatherCitySelectActivity;
import com.renbevia.info.ui.activity.ImageEditActivity;
import com.renbevia.info.ui.activity.ImageItem;
import com.renbevia.info.ui.activity.PopupPushActivity;
import com.renbevia.info.ui.fragment.CityListFragment;
import com.renbevia.widget.HorizontalTextListView;
import com.renbevia.widget.NestedViewPager;
import com.renbevia.widget.ScrollableTabView;
import com.renbevia.widget.TabViewAdapter;
import com.renbevia.widget.TitleView;
import com.renbevia.widget.dragdropgrid.DeleteDropZoneView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import newsserver.RenbeviaMediaEndpoints;

/** R4: the other version's weather and push screens. */
public class RenbeviaMediaTest extends ServerTestBase {

	/**
	 * Clears the static CityDbHelper instance before each test, so a helper and its city rows from
	 * an earlier test are not reused; the city count of 4 asserted later relies on this.
	 */
	@Before
	public void resetCityDb() throws Exception {
		Field f = CityDbHelper.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** JPush 发给另一版本(包名 com.renbevia.info)的自定义消息:两个 renbevia 接收器都收到 */
	private static void push(int id, int showType) {
		// The category carries the target package name, MESSAGE carries the body and EXTRA a JSON
		// object with id, title and showType; for example, push(12, 2) yields the body 推送正文12 and
		// the title 推送12 that the dialog assertions expect.
		Intent i = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		i.addCategory("com.renbevia.info");
		i.putExtra("cn.jpush.android.MESSAGE", "推送正文" + id);
		i.putExtra("cn.jpush.android.EXTRA", "{\"id\":" + id + ",\"title\":\"推送" + id + "\",\"showType\":" + showType + "}");
		app().sendBroadcast(i);
	}

	/** 服务器收到的这条消息的状态,排序后如 [2, 3] */
	private static List<Integer> reports(int id) {
		// Keeps only the records whose first element is this id and sorts their statuses, so the
		// order in which the receivers report does not matter: arrivals 3, 2, 2, 3 compare equal
		// to [2, 2, 3, 3].
		return RenbeviaMediaEndpoints.pushStatus().stream().filter(r -> r[0] == id).map(r -> r[1]).sorted()
				.collect(Collectors.toList());
	}

	/** 点开后显示推送对话框的通知数 */
	private static long popupNotifications() {
		// Counts every notification posted so far whose content intent targets PopupPushActivity;
		// the count is cumulative over the test, which is why later checks expect 2 rather than 1.
		return shadowOf((NotificationManager) app().getSystemService(android.content.Context.NOTIFICATION_SERVICE))
				.getAllNotifications().stream().filter(n -> new ComponentName(app(), PopupPushActivity.class)
						.equals(shadowOf(n.contentIntent).getSavedIntent().getComponent()))
				.count();
	}

	/** 启动过的推送对话框 */
	private static List<Intent> popups() {
		List<Intent> list = new ArrayList<Intent>();
		// Each getNextStartedActivity call removes an intent from the queue, so this drains it: a
		// later call sees only activities started since, and non-popup intents are dropped.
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
		// Both receivers work asynchronously, so the wait covers all four reports (each receiver
		// reports 2, then 3) and the notification before the exact list is asserted.
		waitFor(() -> reports(11).size() == 4 && popupNotifications() == 1);
		assertEquals(Arrays.asList(2, 2, 3, 3), reports(11));
		assertEquals(1, popups().size());

		// 显示方式 2:renbevia 接收器弹对话框,另一个发通知,都只报 2
		push(12, 2);
		waitFor(() -> reports(12).size() == 2 && popupNotifications() == 2);
		// After the expected reports arrive, a pause followed by a trivially true wait gives any
		// late 3 report a chance to appear, so the exact [2, 2] check is meaningful.
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals(Arrays.asList(2, 2), reports(12));
		List<Intent> dialogs = popups();
		// The notification posted for message 11 is still counted, so the second wait expects 2
		// notifications, while the queue was already drained and only this message's dialog
		// remains.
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
		// Still 2, the notifications from messages 11 and 12; message 13 added none.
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
		// The extra_data string is the city name the weather screen loads.
		Intent start = new Intent(app(), WeatherActivity.class).putExtra("extra_data", "北京");
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, start).setup().get();
		// The weather arrives from the server asynchronously; once the city text is filled, the
		// other fields are already set.
		waitFor(() -> "北京".equals(text(w, R.id.weather_city)));
		assertEquals("-3℃~8℃", text(w, R.id.weather_temp));
		assertEquals("晴", text(w, R.id.weather_weather));

		// 分享:弹出平台列表,标题为城市天气
		w.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		assertEquals("北京天气", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// 选择城市:城市列表从服务器取来存入 city_list,按拼音缩写查找,选中的城市回到天气界面
		w.findViewById(com.renbevia.app.R.id.titleView_menu2).performClick();
		// The captured intent is reused in receiveResult below, so the result is delivered for the
		// same request.
		Intent select = shadowOf(w).getNextStartedActivityForResult().intent;
		WeatherCitySelectActivity s = Robolectric.buildActivity(WeatherCitySelectActivity.class, select).setup().get();
		ListView list = (ListView) s.findViewById(R.id.citylist_listview);
		// Four rows means the server's city list has loaded; the database count then confirms the
		// same rows were stored.
		waitFor(() -> list.getCount() == 4);
		assertEquals(4, CityDbHelper.getInstance(s).cities().countOf());
		s.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		// The search field is the content view of the fragment's popup, opened by the title bar
		// menu button just clicked.
		EditText search = (EditText) ((CityListFragment) s.getSupportFragmentManager()
				.findFragmentById(R.id.cityselect_content)).popup.getContentView();
		// The text is matched against pinyin abbreviations; it leaves two rows, with 上海 first.
		search.setText("sh");
		waitFor(() -> list.getCount() == 2);
		assertEquals("上海", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		assertTrue(s.isFinishing());
		// Robolectric does not return results between separately built activities, so the select
		// screen's code and intent are passed back by hand.
		shadowOf(w).receiveResult(select, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> "上海".equals(text(w, R.id.weather_city)));
		assertEquals("多云", text(w, R.id.weather_weather));
		// The chosen city is also saved under location in the setting preferences.
		assertEquals("上海", w.getSharedPreferences("setting", 0).getString("location", null));
	}

	@Test
	public void weatherWithoutDataSharesNothing() throws Exception {
		// 服务器没有这个城市:界面空着,分享只给出提示
		Intent start = new Intent(app(), WeatherActivity.class).putExtra("extra_data", "火星");
		WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class, start).setup().get();
		// First waits until the weather request has reached the server, then pauses so its empty
		// answer can be handled before the blank city is asserted.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("weather/info.do")));
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals("", text(w, R.id.weather_city));
		w.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		// With no weather loaded, sharing only shows the msg_weather_share toast.
		assertEquals(w.getString(R.string.msg_weather_share), ShadowToast.getTextOfLatestToast());
	}
	private static MotionEvent touch(int action, long time) {
		// The down time is fixed at 1000 and only the event time varies, all at point (100, 100)
		// with no meta state.
		return MotionEvent.obtain(1000, time, action, 100, 100, 0);
	}

	@Test
	public void videoPlaysPausesSeeksAndChangesScreenMode() throws Exception {
		String url = "http://wap.news.example/file/v1.mp4";
		// Registers a 65000 ms duration with no preparation delay for this URL, so the shadow
		// media player can prepare it; 65000 ms is both the progress maximum and the 01:05 in the
		// time text.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(65000, 0));
		Intent start = VideoPlayerActivity.createIntent(app(), new VideoItem(VideoItem.VideoType.NET, url, "视频一"));
		VideoPlayerActivity v = Robolectric.buildActivity(VideoPlayerActivity.class, start).setup().get();
		VideoView video = (VideoView) v.findViewById(R.id.videoplayer_video);
		SeekBar progress = (SeekBar) v.findViewById(R.id.videoplayer_bottom_progress_seekbar);
		SeekBar volume = (SeekBar) v.findViewById(R.id.videoplayer_bottom_voice_seekbar);
		waitFor(() -> video.isPlaying());
		assertEquals("视频一", ((TitleView) v.findViewById(R.id.videoplayer_header)).getTitle().getText().toString());
		assertEquals(65000, progress.getMax());
		assertEquals("00:00/01:05", ((TextView) v.findViewById(R.id.videoplayer_bottom_time_text)).getText().toString());

		// 暂停,快进 5 秒,快退 5 秒,音量
		v.findViewById(R.id.videoplayer_bottom_start_image).performClick();
		assertFalse(video.isPlaying());
		// The position is read after pausing, so forward and backward can be checked as exactly
		// +5000 and back to the same value.
		int at = video.getCurrentPosition();
		v.findViewById(R.id.videoplayer_bottom_forward_image).performClick();
		waitFor(() -> video.getCurrentPosition() == at + 5000);
		v.findViewById(R.id.videoplayer_bottom_backward_image).performClick();
		waitFor(() -> video.getCurrentPosition() == at);
		// The listener is called directly with fromUser true; the volume index 2 must reach the
		// music stream.
		shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 2, true);
		assertEquals(2, ((AudioManager) v.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		// 视频尺寸到来:适应屏幕(保持比例);双击全屏
		video.onVideoSizeChanged(null, 320, 180);
		ViewGroup.LayoutParams lp = video.getLayoutParams();
		// Checks a 320:180 ratio with a tolerance of 320, which allows the height to be off by one
		// pixel: width 1080 with height 607 gives 194400 against 194240, a difference of 160.
		assertEquals(lp.width * 180, lp.height * 320, 320);
		long t = SystemClock.uptimeMillis();
		// Down, up, then a second down 120 ms after the first forms a double tap within the
		// platform's double-tap timeout, which switches the video to the full system display size.
		v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, t));
		v.onTouchEvent(touch(MotionEvent.ACTION_UP, t + 50));
		v.onTouchEvent(touch(MotionEvent.ACTION_DOWN, t + 120));
		assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, video.getLayoutParams().height);
		assertEquals(Resources.getSystem().getDisplayMetrics().widthPixels, video.getLayoutParams().width);

		// 收藏(存入收藏夹),分享
		v.findViewById(com.renbevia.app.R.id.titleView_menu1).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CollectDBHelper.instance(v).findAll().stream().anyMatch(c -> url.equals(c.url)));
		v.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		assertEquals("视频一", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The home button in the title bar closes the player.
		v.findViewById(com.renbevia.app.R.id.titleView_home).performClick();
		assertTrue(v.isFinishing());
	}

	@Test
	public void aMissingVideoFileCannotPlay() throws Exception {
		// NATIVE type with a path in the files directory that is never created, so playback must
		// fail with a toast.
		Intent start = VideoPlayerActivity.createIntent(app(),
				new VideoItem(VideoItem.VideoType.NATIVE, new File(app().getFilesDir(), "none.mp4").getPath(), "本地"));
		VideoPlayerActivity v = Robolectric.buildActivity(VideoPlayerActivity.class, start).setup().get();
		waitFor(() -> "视频无法播放".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(((VideoView) v.findViewById(R.id.videoplayer_video)).isPlaying());
	}
	@Test
	public void pictureListPagesAndDownloadsTheCurrentOne() throws Exception {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://wap.news.example/pic/n01.png",
				"http://wap.news.example/pic/n02.png", "http://wap.news.example/pic/n03.png"));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ImageViewActivity.start(from, urls, 1);
		ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		TextView indicator = (TextView) a.findViewById(R.id.imageview_indicator_text);
		// The start index is 0-based while the indicator is 1-based: index 1 of three shows 2/3.
		assertEquals("2/3", indicator.getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.imagepager_viewpager);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());

		// 菜单 → 下载:当前这张存进图片目录
		a.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		// The title menu opens a popup window whose content is a ListView; item 0 is download.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("下载", menu.getItemAtPosition(0));
		shadowOf(menu).performItemClick(0);
		// The toast carries the saved path after a fixed prefix; it is cut off and the saved bytes
		// are compared with the server's stub file for the current picture, n03.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到 "));
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到 ".length()));
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/newsserver/data/pic/n03.png").toPath()), Files.readAllBytes(saved.toPath())));

		// 只看图的界面:从给定的位置开始
		ImageZoomActivity.start(from, urls, 2);
		ImageZoomActivity z = Robolectric.buildActivity(ImageZoomActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ViewPager) z.findViewById(R.id.imagepager_viewpager)).getCurrentItem());
	}
	/** Opens a picture set by its own start, as an item of the list opens it. */
	static ImageBrowseActivity browse(String url, String title) {
		NewsItemImage item = new NewsItemImage();
		item.url = url;
		item.title = title;
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ImageBrowseActivity.start(from, item);
		return Robolectric.buildActivity(ImageBrowseActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pictureSetWithDescriptionsCollectsAndDownloads() throws Exception {
		ImageBrowseActivity b = browse("image/detail.do?id=1", "城市夜景");
		TextView desc = (TextView) b.findViewById(R.id.imagebrowse_content);
		// The description shows the 1-based index, the total and that picture's text; it fills
		// once the set has loaded from the server.
		waitFor(() -> desc.getText().toString().equals("1/3 江边的灯光"));
		ViewPager pager = (ViewPager) b.findViewById(R.id.viewpager_android);
		pager.setCurrentItem(1);
		assertEquals("2/3 老街的夜市", desc.getText().toString());

		// 菜单:收藏(进收藏夹),下载(当前这张进图片目录),分享(平台列表)
		b.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// In this menu item 1 collects, item 2 downloads and item 0 shares; the collected url ends
		// with the relative path resolved against the server's wap base.
		shadowOf(menu).performItemClick(1);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(CollectDBHelper.instance(b).findAll().stream().anyMatch(c -> c.url.endsWith("wap/image/detail.do?id=1")));
		shadowOf(menu).performItemClick(2);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("图片已保存到 "));
		// Page 2 was current, so the saved file is n02.jpg; downloading it again only reports that
		// it already exists.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("/n02.jpg"));
		shadowOf(menu).performItemClick(2);
		assertEquals("图片已存在", ShadowToast.getTextOfLatestToast());
		shadowOf(menu).performItemClick(0);
		assertEquals("城市夜景", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void screensWithoutTheirDataStayUsable() throws Exception {
		// 图集读取失败后菜单的“下载”:没有可存的图片,界面不出错
		ImageBrowseActivity b = browse("image/detail.do?id=999", "不存在");
		waitFor(() -> "图集加载失败".equals(ShadowToast.getTextOfLatestToast()));
		b.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(2);
		assertEquals("图集加载失败", ShadowToast.getTextOfLatestToast());

		// 没有推送内容的推送对话框界面:不显示,直接关闭
		assertTrue(Robolectric.buildActivity(PopupPushActivity.class).setup().get().isFinishing());
	}

	/** 一张有噪点的大图(压缩前远超 100KB) */
	private static File bigPicture() throws Exception {
		// A fixed seed makes the noise repeatable, and noise keeps PNG compression from shrinking
		// the file; 2560 by 1600 is also the size whose scaled result is checked below.
		BufferedImage img = new BufferedImage(2560, 1600, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(7);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, r.nextInt());
			}
		}
		File f = new File(app().getFilesDir(), "gallery.png");
		ImageIO.write(img, "png", f);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pictureFromTheGalleryIsCompressedForUpload() throws Exception {
		File picture = bigPicture();
		// extra_data is the list of images already chosen and extra_data1 the limit; with limit 3
		// the title reads 图片(1/3) after one image is added.
		Intent start = new Intent(app(), ImageEditActivity.class).putExtra("extra_data", new ArrayList<ImageItem>())
				.putExtra("extra_data1", 3);
		ImageEditActivity e = Robolectric.buildActivity(ImageEditActivity.class, start).setup().get();
		e.findViewById(R.id.editimage_addimage_imgbtn).performClick();
		// Position 1 in the chooser dialog picks from the gallery, which the ACTION_PICK check
		// confirms.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(e).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(e).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult option = shadowOf(e).getNextStartedActivityForResult();
		// The test pins 707 as the request code the edit screen uses to open the option screen.
		assertEquals(707, option.requestCode);

		ImageOptionActivity o = Robolectric.buildActivity(ImageOptionActivity.class, option.intent).setup().get();
		o.findViewById(R.id.viewimage_imgbtn_compresupload).performClick();
		// The option screen compresses in the background and finishes with the new file path in
		// extra_data.
		waitFor(() -> o.isFinishing());
		String compressed = shadowOf(o).getResultIntent().getStringExtra("extra_data");
		// 压缩后的图缩到长边 1280 像素以内,比例不变
		assertEquals("[1280, 800]", Arrays.toString(ImageUtils.getImageSize(compressed)));

		// 回到编辑界面:加入一条,写描述,完成后把列表交回
		shadowOf(e).receiveResult(option.intent, Activity.RESULT_OK, shadowOf(o).getResultIntent());
		assertEquals("图片(1/3)", ((TitleView) e.findViewById(R.id.imagedit_titleview)).getTitle().getText().toString());
		((EditText) e.findViewById(R.id.editimge_items_edit_desc)).setText("江边");
		// The title menu button finishes editing and returns the list, with path and description,
		// as a serializable extra_data.
		e.findViewById(com.renbevia.app.R.id.titleView_menu).performClick();
		List<ImageItem> result = (List<ImageItem>) shadowOf(e).getResultIntent().getSerializableExtra("extra_data");
		assertEquals(compressed, result.get(0).imgPath);
		assertEquals("江边", result.get(0).imgDesc);

		// 已到上限:不再取图,只提示
		Intent full = new Intent(app(), ImageEditActivity.class).putExtra("extra_data", new ArrayList<ImageItem>(result))
				.putExtra("extra_data1", 1);
		ImageEditActivity f = Robolectric.buildActivity(ImageEditActivity.class, full).setup().get();
		f.findViewById(R.id.editimage_addimage_imgbtn).performClick();
		assertEquals("最多 1 张图片", ShadowToast.getTextOfLatestToast());
	}
	private static View tab(HorizontalTextListView tabs, int i) {
		// Tabs sit two levels down: the list's first child wraps a group whose children are the
		// tab TextViews in order.
		return ((ViewGroup) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // 真实的位图:已回收的位图不能再画
	public void tabBarsSelectTheirTabsAndDropZoneAndTitleBarDraw() throws Exception {
		// 选中色给新选中的一项,上一项回到普通颜色
		HorizontalTextListView tabs = new HorizontalTextListView(app());
		tabs.setList(Arrays.asList("要闻", "体育", "财经"));
		tabs.setSeletedColorResId(R.color.color_gray);
		// The unselected color is captured first, so the test can check that a tab returns to it
		// after losing the selection.
		int normal = ((TextView) tab(tabs, 0)).getCurrentTextColor();
		tabs.scrollToPosition(2, 0);
		assertEquals(0xFF888888, ((TextView) tab(tabs, 2)).getCurrentTextColor());
		tabs.scrollToPosition(1, 0);
		assertEquals(0xFF888888, ((TextView) tab(tabs, 1)).getCurrentTextColor());
		assertEquals(normal, ((TextView) tab(tabs, 2)).getCurrentTextColor());
		// 选中第三项后换成两项的列表:选中从第一项重新算起,之后照常选中
		tabs.scrollToPosition(2, 0);
		// A new, shorter list replaces the one whose selection was index 2; the selection must
		// restart within the new list, so selecting 1 then works normally.
		tabs.setList(Arrays.asList("要闻", "体育"));
		tabs.scrollToPosition(1, 0);
		assertEquals(1, tabs.getSelectedPosition());
		assertEquals(0xFF888888, ((TextView) tab(tabs, 1)).getCurrentTextColor());

		// 删除区的文字只有两个字;图标原图(32 像素)已与删除区同高时也照常画出
		for (int h : new int[] { 64, 32 }) {
			DeleteDropZoneView zone = new DeleteDropZoneView(app());
			layout(zone, 480, h);
			zone.draw(new Canvas(Bitmap.createBitmap(480, h, Bitmap.Config.ARGB_8888)));
		}

		// 布局中写了 gravity 的标题栏
		new TitleView(app(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.gravity, "center")
				.addAttribute(R.attr.titleViewHeight, "48dp").build());

		// 标签栏:同一尺寸下重新设置 ViewPager,新的标签照样显示选中
		ViewPager pager = new ViewPager(app());
		pager.setAdapter(new Pages());
		ScrollableTabView bar = new ScrollableTabView(app());
		bar.setViewPager(pager);
		layout(bar, 480, 48);
		// Setting the same pager again with index 2 and laying out at an unchanged size must still
		// color the new third tab as selected.
		bar.setViewPager(pager, 2);
		layout(bar, 480, 48);
		ViewGroup row = (ViewGroup) bar.getChildAt(0);
		assertEquals(0xFF000000, ((TextView) row.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void pagerInAScrollViewLeavesAVerticalDragToTheScrollView() throws Exception {
		ScrollView scroll = new ScrollView(app());
		LinearLayout column = new LinearLayout(app());
		NestedViewPager pager = new NestedViewPager(app());
		pager.setAdapter(new Pages());
		column.addView(pager, new LinearLayout.LayoutParams(200, 300));
		scroll.addView(column);
		// The column is 300 tall inside a 100-tall ScrollView, so it can scroll by up to 200.
		layout(scroll, 200, 100);
		// The finger stays at x 100 and moves from y 90 to 20, a purely vertical drag of 70 that
		// the NestedViewPager must leave to the ScrollView so its scroll offset becomes positive.
		int[] ys = { 90, 80, 60, 40, 20 };
		for (int i = 0; i < ys.length; i++) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, 0 == i ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		assertTrue(scroll.getScrollY() > 0);
	}

	private static void layout(View v, int w, int h) {
		// Exact measure specs force the view to the given size before layout, so drawing and child
		// lookups see real bounds.
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/** 三页,各有标签文字 */
	private static class Pages extends PagerAdapter implements TabViewAdapter {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public String getTabTitle(int position) {
			return "第" + position + "页";
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is added to the container and returned as the page's key object, which
			// is why isViewFromObject can compare by identity.
			View page = new View(container.getContext());
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
