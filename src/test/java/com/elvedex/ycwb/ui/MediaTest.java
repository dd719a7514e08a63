/*
 * Tests the media features against the stub news server: the picture and video channel grid, the
 * picture and video lists, a picture set with its browser, and the video player. Before each test,
 * every video file in the stub data directory is registered with Robolectric's media player under
 * its server URL, with a duration read from the file's own header. The tests drive the UI through
 * the static helpers (tap, pull, back, menu, popup) and check it with opened, dialog, shown and
 * the server's request log. Several tests share static state such as the logged-in user id and the
 * content caches, so they reset it before relying on it.
 */
package com.elvedex.ycwb.ui;

import static com.elvedex.ycwb.ui.HomePageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.impl.SimpleVideoStrategy;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.download.DownloadManager;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.io.model.VideoProsBase;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemMediaFragment;
import com.elvedex.ycwb.ui.fragment.ContentListFragment;
import com.elvedex.ycwb.ui.fragment.ImagesBrowserFragment;
import com.elvedex.ycwb.ui.fragment.ImagesListFragment;
import com.elvedex.ycwb.ui.fragment.SubNavigationListFragment;
import com.elvedex.ycwb.ui.fragment.VideosListFragment;
import com.elvedex.ycwb.ui.widget.GalleryEx;
import com.elvedex.ycwb.ui.widget.SoundView;
import com.elvedex.ycwb.ui.widget.VideoView;
import com.elvedex.ycwb.ui.widget.imagezoom.ImageViewTouch;
import com.elvedex.ycwb.utils.Encoder;
import com.elvedex.ycwb.utils.MaxTFileDirectory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** M1–M5: picture sets and videos from the server's media channels, the set screens and the player. */
public class MediaTest extends ServerTestBase {

	static final String MEDIA = "http://wap.news.example/media/";
	/**
	 * List URL of a media channel; the channel number is appended, as in LIST + 6 for pictures and
	 * LIST + 7 for videos.
	 */
	static final String LIST = "http://wap.news.example/portal/media/list.do?channel=";

	@Before
	public void notLoggedIn() {
		// The user id is static and would otherwise carry over from an earlier test. Clearing the
		// cache later sends this -1 in its request.
		HomePageActivity.userid = -1;
	}

	/** The device plays the server's video files for as long as their headers say; it opens nothing else. */
	@Before
	public void theDeviceKnowsTheServersVideos() throws Exception {
		// Only .mp4 files are registered. A URL with no registered media info, such as missing.mp4
		// in the error test, cannot be opened by the shadow player.
		for (File f : new File("stubs/newsserver/data/media").listFiles((d, n) -> n.endsWith(".mp4"))) {
			ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(f.toPath()));
			// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset.
			// In a version-0 mvhd box the timescale sits 16 bytes after the box type: 4 for the
			// type, 4 for version and flags, then 4 each for the creation and modification times.
			int mvhd = new String(b.array(), StandardCharsets.ISO_8859_1).indexOf("mvhd") + 16;
			// The duration field follows the timescale, and duration * 1000 / timescale gives
			// milliseconds. For example, a timescale of 1000 and a duration of 90000 give 90000
			// ms, which the player shows as 00:01:30. The long multiply keeps large durations from
			// overflowing int.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + f.getName()),
					new ShadowMediaPlayer.MediaInfo((int) (b.getInt(mvhd + 4) * 1000L / b.getInt(mvhd)), 0));
		}
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose whole text equals
	 * the given text, or null when none does. Callers must make sure the text is shown first.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing the text: the nearest parent that takes taps, or its row in a list. */
	static void tap(View root, String text) throws Exception {
		View v = withText(root, text);
		// Climbs parents until it reaches a view with a click listener or a view that is a row of
		// an AdapterView. A row has no click listener of its own; its list handles the click.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			// A row's position comes from the list, not from its child index, so this still works
			// when the list has scrolled.
			int at = list.getPositionForView(v);
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		}
		// The always-true condition makes this call do nothing but the waiting that waitFor does
		// after the tap.
		waitFor(() -> true);
	}

	static void tap(View v) throws Exception {
		v.performClick();
		waitFor(() -> true);
	}

	static void tap(Activity a, String text) throws Exception {
		tap(a.getWindow().getDecorView(), text);
	}

	/**
	 * Dialog fragments here are tagged with their title, for example a video's name. The method
	 * waits for the fragment to be added and returns its dialog's root view for text searches.
	 */
	static View dialog(FragmentActivity a, String tag) throws Exception {
		waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
	}

	/**
	 * A pull-to-refresh drag: a press at y=10, seven moves from 60 to 660 in steps of 100, and a
	 * release at 660, for a 650-pixel downward pull.
	 */
	static void pull(View v) throws Exception {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 660; y += 100) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 660, 0));
	}

	static void back(Activity a) throws Exception {
		// Both the press and the release are sent, because Android acts on back when a tracked
		// press is released.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> true);
	}

	/** Opens the options menu with the menu key and picks the item. */
	static void menu(Activity a, int item) throws Exception {
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		a.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		waitFor(() -> true);
		// Picks the item by its menu id once the panel has been opened by the key presses above.
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
	}

	static void doubleTap(View v) {
		for (int i = 0; i < 2; i++) {
			// Two press-release pairs 100 ms apart at the same point, each 50 ms long, so a
			// gesture detector reads them as a double tap.
			v.dispatchTouchEvent(MotionEvent.obtain(i * 100, i * 100, MotionEvent.ACTION_DOWN, 20, 20, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(i * 100, i * 100 + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		}
		// Gives the main looper 300 ms so the delayed work the gesture starts has run before the
		// scale is checked.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	static String shown(View v) {
		return String.join("|", texts(v));
	}

	/** The activity the screen started last, built as Android would: with its caller when started for a result. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Plain startActivity calls are also returned here, with a request code below zero. Only a
		// real start for a result gets a calling activity, just as on a device.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Each call consumes one recorded start, so the screens must be opened in the order they
		// were started.
		T a = Robolectric.buildActivity(type, started.intent).setup().get();
		if (started.requestCode >= 0) {
			shadowOf(a).setCallingActivity(from.getComponentName());
		}
		return a;
	}

	@Test
	public void m1TheChannelGridShowsTheServersSetsRefreshesLoadsMoreAndOpensASet() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		ShadowToast.reset();
		tap(home, "图片");
		assertTrue(HomePageTest.content(home) instanceof ContentChanelItemMediaFragment);
		// 首次打开:第一页之后立即重新加载,与第二页的加载竞争(重新加载较晚则网格回到第一页);
		// 等两者结束、网格不再等待下一页(两个网格共用频道缓存的列表),回首页再打开,网格取频道缓存,不再重新加载
		waitFor(() -> ShadowToast.showedToast("当前已是最新内容")
				&& server.requests().contains("GET portal/media/more.do?channel=6&page=2")
				&& home.findViewById(R.id.pb_loading) == null);
		// Refresh, then reopen the channel. This time the grid comes from the channel cache, and
		// the full list below includes the second page.
		tap(home.findViewById(R.id.imgbtn_refresh_id));
		tap(home, "图片");
		View decor = home.getWindow().getDecorView();
		waitFor(() -> shown(decor).contains("龙舟竞渡精彩瞬间"));
		assertEquals("图片|珠江夜游新航线首航|花城广场端午灯光秀|岭南古村落写真|早茶里的老广州|龙舟竞渡精彩瞬间", shown(decor));
		assertTrue(server.requests().contains("GET portal/media/more.do?channel=6&page=2"));

		// The list requests are counted before the pull, so the check after it proves the pull
		// fetched page one exactly once more.
		int lists = Collections.frequency(server.requests(), "GET portal/media/list.do?channel=6");
		ShadowToast.reset();
		pull(((ViewGroup) home.findViewById(R.id.layout_contentitem_container)).getChildAt(0));
		waitFor(() -> ShadowToast.showedToast("当前已是最新内容"));
		assertEquals(lists + 1, Collections.frequency(server.requests(), "GET portal/media/list.do?channel=6"));

		tap(home, "岭南古村落写真");
		ImagesDetailsActivity set = opened(home, ImagesDetailsActivity.class);
		waitFor(() -> shown(set.getWindow().getDecorView()).contains("1/3"));
		assertTrue(shown(set.getWindow().getDecorView()).startsWith("岭南古村落写真|1/3|村口的镬耳屋已有两百多年历史。"));
	}

	@Test
	public void m2ASetShowsItsPicturesCaptionAndCounterAndTheBrowserPagesZoomsAndSaves() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		ImagePros pros = new ImagePros();
		pros.title = "珠江夜游新航线首航";
		pros.url = "http://wap.news.example/portal/media/pictures.do?id=3001";
		ImagesDetailsActivity.launch(home, pros);
		ImagesDetailsActivity set = opened(home, ImagesDetailsActivity.class);
		View decor = set.getWindow().getDecorView();
		waitFor(() -> shown(decor).contains("1/3"));
		assertTrue(shown(decor).contains("游船从天字码头启航，两岸灯光渐次亮起。"));
		GalleryEx gallery = (GalleryEx) set.findViewById(R.id.gallery_images_details);
		gallery.setSelection(1);
		waitFor(() -> shown(decor).contains("2/3"));
		assertTrue(shown(decor).contains("途经海心沙时，船上乘客纷纷拍照留念。"));

		TextView caption = (TextView) set.findViewById(R.id.tv_image_details);
		set.findViewById(R.id.layout_images_details_content).performClick();
		// Tapping the content area toggles the caption's height limit between a third of the
		// screen height and the dimension resource, and the second tap restores the resource
		// value.
		assertEquals(set.getResources().getDisplayMetrics().heightPixels / 3, caption.getMaxHeight());
		set.findViewById(R.id.layout_images_details_content).performClick();
		assertEquals(set.getResources().getDimensionPixelSize(R.dimen.images_details_max_height), caption.getMaxHeight());

		// Opening the browser from the second picture must land the pager on index 1.
		gallery.performItemClick(gallery.getSelectedView(), 1, 1);
		ImagesBrowserActivity browser = opened(set, ImagesBrowserActivity.class);
		ImagesBrowserFragment pages = (ImagesBrowserFragment) browser.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(1, pages.getCurrentImageIndex());
		waitFor(() -> pages.getCurrentImageViewTouch().getDrawable() != null);
		ImageViewTouch picture = pages.getCurrentImageViewTouch();
		doubleTap(picture);
		// A double tap zooms to 2x. The first back press only resets the zoom to 1x; it does not
		// close the browser.
		assertEquals(2f, picture.getScale(), 0.01f);
		back(browser);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(1f, picture.getScale(), 0.01f);
		assertTrue(!browser.isFinishing());

		ViewPager pager = (ViewPager) ((ViewGroup) pages.getView()).getChildAt(0);
		// Moves to the third picture, p03.png. A saved picture is named by the MD5 of its URL plus
		// .jpg in the images directory.
		pager.arrowScroll(View.FOCUS_RIGHT);
		assertEquals(2, pages.getCurrentImageIndex());
		waitFor(() -> pages.getCurrentImageViewTouch().getDrawable() != null);
		File saved = new File(MaxTFileDirectory.getImagesDirectory(), Encoder.md5(MEDIA + "p03.png") + ".jpg");
		// The old file is deleted first, so the length check can only pass if this save wrote a
		// new one.
		saved.delete();
		menu(browser, R.id.menu_save);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("该原图片成功保存在"));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void m3ThePicturesListLoadsMoreAndOpensASet() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		// Channel 6 with type 3 must open the pictures list fragment.
		SubNavigationListFragment.launchSubContentActivity(home, new Chanel(6, -1, 3, "图片", LIST + 6));
		SubContentActivity list = opened(home, SubContentActivity.class);
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.sub_layout_content) instanceof ImagesListFragment);
		waitFor(() -> shown(list.getWindow().getDecorView()).contains("龙舟竞渡精彩瞬间"));
		tap(list, "早茶里的老广州");
		ImagesDetailsActivity set = opened(list, ImagesDetailsActivity.class);
		waitFor(() -> shown(set.getWindow().getDecorView()).contains("1/2"));
		assertTrue(shown(set.getWindow().getDecorView()).contains("清晨六点，老茶楼已经坐满街坊。"));
	}

	@Test
	public void m4TheVideosListOffersDefinitionsOrPartsToPlayOrDownload() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		SubNavigationListFragment.launchSubContentActivity(home, new Chanel(7, -1, 1, "视频", LIST + 7));
		SubContentActivity list = opened(home, SubContentActivity.class);
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.sub_layout_content) instanceof VideosListFragment);
		waitFor(() -> shown(list.getWindow().getDecorView()).contains("早茶师傅教你做虾饺"));

		tap(list, "动物园熊猫馆重新开放");
		View definitions = dialog(list, "动物园熊猫馆重新开放");
		// Each definition row lists its name followed by play and download buttons.
		assertEquals("动物园熊猫馆重新开放|高清|播放|下载|标清|播放|下载", shown(definitions));
		((View) withText(definitions, "标清").getParent()).findViewById(R.id.btn_video_play).performClick();
		Intent play = shadowOf(list).peekNextStartedActivity();
		assertEquals(MEDIA + "zoo-sd.mp4", play.getDataString());
		assertEquals("动物园熊猫馆重新开放", play.getStringExtra(VideoPlayerActivity.TITLE));
		assertEquals("4001", play.getStringExtra(VideoPlayerActivity.VIDEOID));

		tap(list, "粤剧名段选播");
		waitFor(() -> shown(dialog(list, "粤剧名段选播")).contains("第三段"));
		assertEquals("粤剧名段选播|第一段|第二段|第三段", shown(dialog(list, "粤剧名段选播")));
		tap(dialog(list, "粤剧名段选播"), "第二段");
		// Tapping a part opens an alert whose negative button downloads the part instead of
		// playing it.
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("下载", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		// Id 1 is the first record in the download store, so the test expects this part's download
		// to be the only one made.
		assertEquals(MEDIA + "opera-2.mp4", new DownloadManager(list.getContentResolver(), list.getPackageName())
				.querySimpleDownloadInfoById(1).mUri);
	}

	/** The tree's leaf of a channel (202 → the channel's sub-navigation → the leaf): the list screen it opens. */
	static SubContentActivity treeLeaf(int row, String leaf) throws Exception {
		// Opens the channel tree screen, code 202, and waits for its seven rows. It clicks the
		// given row and then the sub-navigation row whose name is the leaf, found by its index
		// among the row names, so the leaf must be present.
		SubContentActivity tree = ChannelsTest.open(202, null);
		ListView list = (ListView) tree.findViewById(R.id.lv_navigation);
		waitFor(() -> list.getChildCount() == 7);
		list.performItemClick(list.getChildAt(row), row, row);
		NavigationHomeActivity channel = ChannelsTest.next(tree);
		waitFor(() -> channel.findViewById(R.id.sub_navigation_list) != null
				&& withText(channel.findViewById(R.id.sub_navigation_list), leaf) != null);
		ListView sub = (ListView) channel.findViewById(R.id.sub_navigation_list);
		int at = ChannelsTest.rows(sub, R.id.tv_sub_navigation_name).indexOf(leaf);
		sub.performItemClick(sub.getChildAt(at), at, at);
		return ChannelsTest.next(channel);
	}

	@Test
	public void m3m4APictureLeafAndAVideoLeafOfTheTreeListTheirSetsAndVideos() throws Exception {
		SubContentActivity pictures = treeLeaf(1, "街拍");
		assertTrue(pictures.getSupportFragmentManager().findFragmentById(R.id.sub_layout_content) instanceof ImagesListFragment);
		waitFor(() -> shown(pictures.getWindow().getDecorView()).contains("上下九的清晨"));
		tap(pictures, "北京路步行街的周末");
		ImagesDetailsActivity set = opened(pictures, ImagesDetailsActivity.class);
		waitFor(() -> shown(set.getWindow().getDecorView()).contains("1/2"));
		assertTrue(shown(set.getWindow().getDecorView()).contains("千年古道遗址上游人驻足。"));

		SubContentActivity videos = treeLeaf(3, "现场");
		assertTrue(videos.getSupportFragmentManager().findFragmentById(R.id.sub_layout_content) instanceof VideosListFragment);
		waitFor(() -> shown(videos.getWindow().getDecorView()).contains("广府庙会舞狮表演"));
		tap(videos, "广府庙会舞狮表演");
		waitFor(() -> shown(dialog(videos, "广府庙会舞狮表演")).contains("谢幕"));
		assertEquals("广府庙会舞狮表演|采青|谢幕", shown(dialog(videos, "广府庙会舞狮表演")));
	}

	@Test
	public void m5ThePlayerPlaysPausesSeeksSetsTheVolumeGoesFullScreenCollectsSharesAndCountsThePlay() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		// The count is read from the server before playing, so the check below proves the play
		// adds exactly one.
		int hits = hits("4001");
		new SimpleVideoStrategy(home, MEDIA + "zoo-hd.mp4", "动物园熊猫馆重新开放", "4001").play();
		VideoPlayerActivity player = opened(home, VideoPlayerActivity.class);
		VideoView video = (VideoView) player.findViewById(R.id.vv_player);
		waitFor(video::isPlaying);
		assertEquals("动物园熊猫馆重新开放", ((TextView) popup(player, R.id.tv_video_title)).getText().toString());
		// 00:01:30 is the duration read from the file header in @Before, shown in the controller
		// popup.
		assertEquals("00:01:30", ((TextView) popup(player, R.id.tv_video_duration)).getText().toString());
		waitFor(() -> server.requests().contains("GET ycwb/videoAddPlayTimes.do?videoid=4001"));
		assertEquals(hits + 1, hits("4001"));

		// After 3.5 s of playback the played time shows 00:00:03, so the display truncates to
		// whole seconds.
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		assertEquals("00:00:03", ((TextView) popup(player, R.id.tv_video_has_played)).getText().toString());
		SeekBar bar = (SeekBar) popup(player, R.id.sb_video);
		int at = video.getCurrentPosition();
		tap(popup(player, R.id.ib_video_backward));
		// At about 3.5 s, less than the 5000 ms step, backward leaves the position where it is.
		assertEquals(at, video.getCurrentPosition());
		int from = bar.getProgress();
		tap(popup(player, R.id.ib_video_forward));
		// Forward and backward seek 5000 ms from the seek bar's progress, not from the player's
		// position. For that reason the progress is read just before each tap.
		assertEquals(from + 5000, video.getCurrentPosition());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		from = bar.getProgress();
		tap(popup(player, R.id.ib_video_backward));
		assertEquals(from - 5000, video.getCurrentPosition());
		popup(player, R.id.ib_video_play).performClick();
		assertTrue(!video.isPlaying());
		popup(player, R.id.ib_video_play).performClick();
		assertTrue(video.isPlaying());

		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tap(popup(player, R.id.ib_video_sound));
		// The volume popup is the window whose first child is a SoundView; popup finds it with id
		// 0.
		SoundView volume = (SoundView) ((ViewGroup) popup(player, 0)).getChildAt(0);
		// A press one third from the top sets the volume to two thirds of the maximum, so the top
		// of the view is full volume. For example, a maximum of 15 gives 10.
		volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, volume.getHeight() / 3f, 0));
		assertEquals(Math.round(max * 2 / 3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The first long press mutes, and the second restores the level that was set before.
		popup(player, R.id.ib_video_sound).performLongClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		popup(player, R.id.ib_video_sound).performLongClick();
		assertEquals(Math.round(max * 2 / 3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		tap(popup(player, R.id.ib_video_fullscreen));
		// The player starts full screen, so the first tap clears the flag and the second sets it
		// again.
		assertEquals(0, player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tap(popup(player, R.id.ib_video_fullscreen));
		assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		tap(popup(player, R.id.iv_video_collect));
		dialog(player, "收藏").findViewById(R.id.btn_collect_add).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Reads the first stored collection and checks its title, its type video and its URL.
		Collect collect = CollectDBHelper.instance(player).findAll().get(0);
		assertEquals("动物园熊猫馆重新开放 video " + MEDIA + "zoo-hd.mp4", collect.title + " " + collect.type + " " + collect.url);

		tap(popup(player, R.id.iv_video_share));
		dialog(player, "分享");
		// The share list's third item, index 2, sends an SMS whose body is the title followed
		// directly by the URL.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Intent sms = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("动物园熊猫馆重新开放" + MEDIA + "zoo-hd.mp4", sms.getStringExtra("sms_body"));
	}

	/** Taps 龙舟赛全程回顾 in the home page's video grid (on mobile data it asks first). */
	static HomePageActivity tapGridVideo() throws Exception {
		// Opens the home page's video channel and taps one video, which leaves the mobile-data
		// question open for the caller.
		HomePageActivity home = HomePageTest.openHome();
		tap(home, "视频");
		waitFor(() -> shown(home.getWindow().getDecorView()).contains("龙舟赛全程回顾"));
		tap(home, "龙舟赛全程回顾");
		return home;
	}

	@Test
	public void onMobileDataAGridVideoAsksFirstAndThenOffersItsFiles() throws Exception {
		HomePageActivity home = tapGridVideo();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前不是WIFI网络，播放视频会耗费较多流量，是否继续？", shadowOf(ask).getMessage().toString());
		// Declining must stop the app before it fetches the video's files.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertTrue(!server.requests().contains("GET portal/media/video.do?id=4004"));

		tap(home, "龙舟赛全程回顾");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("龙舟赛全程回顾|上半场|播放|下载|下半场|播放|下载", shown(dialog(home, "龙舟赛全程回顾")));
	}

	@Test
	public void backReturnsToTheScreenThatOpenedASetOrVideoAndFromANotificationGoesHome() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		ImagePros pros = new ImagePros();
		pros.title = "早茶里的老广州";
		pros.url = "http://wap.news.example/portal/media/pictures.do?id=3004";
		ImagesDetailsActivity.launch(home, pros);
		Activity set = opened(home, ImagesDetailsActivity.class);
		new SimpleVideoStrategy(home, MEDIA + "zoo-sd.mp4", "地铁六号线试运行探访", "4003").play();
		Activity player = opened(home, VideoPlayerActivity.class);
		// Starts recorded so far are cleared, so any start left after back comes from the back
		// press itself.
		shadowOf(home).clearNextStartedActivities();
		for (Activity a : new Activity[] {set, player}) {
			back(a);
			assertTrue(a.isFinishing());
			assertEquals(null, shadowOf(a).getNextStartedActivity());
		}

		// Built directly from an intent with no calling activity, as a notification would open it.
		// Back must then start the home page instead of just finishing.
		Intent pushed = new Intent(home, ImagesDetailsActivity.class).putExtra(ImagesDetailsActivity.EXTRA_IMAGES_PROS, pros);
		ImagesDetailsActivity fromPush = Robolectric.buildActivity(ImagesDetailsActivity.class, pushed).setup().get();
		back(fromPush);
		assertEquals(HomePageActivity.class.getName(), shadowOf(fromPush).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSetThatFailsToLoadSaysSoAndRetries() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		ImagePros pros = new ImagePros();
		pros.title = "不存在的图集";
		// The server has no set with this id, so every load of it fails.
		pros.url = "http://wap.news.example/portal/media/pictures.do?id=9999";
		ImagesDetailsActivity.launch(home, pros);
		ActivityController<ImagesDetailsActivity> c = Robolectric.buildActivity(ImagesDetailsActivity.class,
				shadowOf(home).getNextStartedActivityForResult().intent).setup();
		waitFor(() -> "图片列表加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// 转屏:重试框随界面重建(新界面又加载一次,又失败)
		c.recreate();
		waitFor(() -> Collections.frequency(server.requests(), "GET portal/media/pictures.do?id=9999") == 2);
		AlertDialog retry = (AlertDialog) ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("try again.")).getDialog();
		assertEquals("图片加载失败，是否重试？", shadowOf(retry).getMessage().toString());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the retry sends a third request.
		waitFor(() -> Collections.frequency(server.requests(), "GET portal/media/pictures.do?id=9999") == 3);
	}

	@Test
	public void aPictureThatCannotBeSavedSaysSo() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		PrettyImage.Image image = new PrettyImage().new Image();
		image.pic = MEDIA + "p05.png";
		ImagesBrowserActivity.launch(home, Arrays.asList(image), 0);
		ImagesBrowserActivity browser = opened(home, ImagesBrowserActivity.class);
		ImagesBrowserFragment pages = (ImagesBrowserFragment) browser.getSupportFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> pages.getCurrentImageViewTouch().getDrawable() != null);
		File folder = MaxTFileDirectory.getImagesDirectory();
		// The images folder is replaced by a plain file of the same name, so saving into it fails.
		for (File saved : folder.listFiles()) {
			saved.delete();
		}
		folder.delete();
		assertTrue(folder.createNewFile());
		menu(browser, R.id.menu_save);
		waitFor(() -> "对不起,保存原图失败.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBrowserWithNoPicturesTakesTouchesAndBack() throws Exception {
		ImagesBrowserActivity browser = Robolectric.buildActivity(ImagesBrowserActivity.class,
				new Intent().putExtra("imagesUrl", new ArrayList<PrettyImage.Image>())).setup().get();
		browser.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		back(browser);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void leavingTheGridWhileAVideoIsAskedForOpensNoChoice() throws Exception {
		HomePageActivity home = tapGridVideo();
		// Holds the background tasks, so the video fetch started by the confirmation waits until
		// after the grid has been left through refresh.
		CountDownLatch hold = MoreTest.holdTasks();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(home.findViewById(R.id.imgbtn_refresh_id));
		hold.countDown();
		// The fetch does reach the server, but once the grid has been left, no dialog for the
		// video may be added.
		waitFor(() -> server.requests().contains("GET portal/media/video.do?id=4004"));
		waitFor(() -> true);
		assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("龙舟赛全程回顾"));
	}

	/** The pictures (3) and videos (1) lists and the home page's media grid: a next page that cannot be fetched is asked for once. */
	@Test
	@Config(qualifiers = "h200dp")
	public void aNextPageThatFailsIsNotAskedForAgain() throws Exception {
		// 列表和网格的频道缓存都是静态的(别的测试已翻过页):清掉,都从第一页开始
		Field lists = ContentListFragment.class.getDeclaredField("mCacheContentList");
		// Both caches are static fields, reached by reflection. They are emptied so that each list
		// starts again from page one.
		lists.setAccessible(true);
		((LruCache<?, ?>) lists.get(null)).evictAll();
		Field grids = ContentChanelItemMediaFragment.class.getDeclaredField("cacheData");
		grids.setAccessible(true);
		((Map<?, ?>) grids.get(null)).clear();
		for (int type : new int[] {3, 1}) {
			Bundle b = new Bundle();
			// Channel 6 with type 3 and channel 7 with type 1 open the pictures list and the
			// videos list.
			b.putSerializable("extra_nav", type == 3 ? new Chanel(6, -1, 3, "图片", LIST + 6) : new Chanel(7, -1, 1, "视频", LIST + 7));
			SubContentActivity list = ChannelsTest.open(type, b);
			AbsListView rows = PersonalTest.first(list.findViewById(R.id.sub_layout_content), AbsListView.class);
			// 第一页(4项)和等待下一页的一行;视频列表还有下拉刷新的头
			waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 4);
			failNextPage(rows);
		}
		HomePageActivity home = HomePageTest.openHome();
		tap(home, "视频");
		waitFor(() -> ShadowToast.showedToast("当前已是最新内容"));
		failNextPage(PersonalTest.first(home.findViewById(R.id.layout_contentitem_container), AbsListView.class));
	}

	/** With the server gone, scrolls to the loading row: one failure toast and the row is gone. */
	static void failNextPage(AbsListView rows) throws Exception {
		// The count includes the loading row, so success means exactly that row is gone.
		int shown = rows.getAdapter().getCount();
		ShadowToast.reset();
		server.stop();
		try {
			// Scrolls to row 4, just past the first page's items in the pictures list, to bring
			// the loading row into view.
			rows.setSelection(4);
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			// Idles a further 500 ms so that a repeated request would have time to show a second
			// toast.
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			assertEquals(shown - 1, rows.getAdapter().getCount());
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			// Restarted in finally, so later steps and tests still have a server after a failed
			// assertion.
			startServer();
		}
	}

	@Test
	public void aVideoTheDeviceCannotOpenShowsTheError() throws Exception {
		HomePageActivity home = HomePageTest.openHome();
		// This URL has no media info registered, and a null video id is passed.
		new SimpleVideoStrategy(home, MEDIA + "missing.mp4", "无法播放", null).play();
		opened(home, VideoPlayerActivity.class);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("很抱歉，无法播放此视频，请检查网络是否连接", shadowOf(error).getMessage().toString());
	}

	/** The view in a popup window (controller, header) by its id; 0 gives the volume popup. */
	static View popup(Activity a, int id) {
		// Looks through every window root the shadow window manager holds. The controller and
		// header are popup windows, not part of the activity's view tree. The method returns null
		// when nothing matches.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			// For id 0 every root is cast to ViewGroup, so every popup's root must be a ViewGroup.
			if (id == 0 && ((ViewGroup) v).getChildAt(0) instanceof SoundView) {
				return v;
			} else if (id != 0 && v.findViewById(id) != null) {
				return v.findViewById(id);
			}
		}
		return null;
	}

	/**
	 * Fetches the videos channel list from the server and returns the stated click count of the
	 * given video. It throws an AssertionError when the id is not listed.
	 */
	static int hits(String videoid) {
		for (VideoProsBase.SingleVideoPros v : JsonFetcher.fetcherVideos(LIST + 7).programs.pros) {
			if (videoid.equals(v.videoId)) {
				return v.clickCount;
			}
		}
		throw new AssertionError(videoid);
	}
}
