/*
 * Robolectric tests that drive the favourites, search, skin and person-info screens against the
 * news server that ServerTestBase runs. Favourites are written straight into the CollectDBHelper
 * database before a screen reads it. The screens are then driven through taps, context menus,
 * dialogs and the activity results passed between screens. Dialogs and toasts are read through the
 * Robolectric shadows just after the action that shows them, so each check depends on that order.
 * waitFor polls until the asynchronous loads have finished, and the static helpers here are shared
 * with other test classes.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.io.model.Collect;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.io.model.Skins.SkinInfo;
import com.elvedex.ycwb.io.model.n.NewsInfo;
import com.elvedex.ycwb.ui.fragment.ContentFavoriteFragment;
import com.elvedex.ycwb.ui.fragment.ContentNewsFragment;
import com.elvedex.ycwb.utils.MaxTFileDirectory;
import com.elvedex.ycwb.utils.SkinUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

/** C4–C7: favourites, search, skins, person info. */
@Config(qualifiers = "h1000dp")
public class PersonalTest extends ServerTestBase {

	/** A news item collected the way the article screens do it (N2, N4). */
	static Collect collected(String title, String suptype) {
		// Fills every field that the favourite rows and the opened article read. transform("news")
		// then turns it into the Collect that is stored, and the edit test later finds the source
		// set here unchanged.
		Pros pros = new Pros();
		pros.title = title;
		pros.url = "http://wap.news.example/portal/news/content.do?channelid=3&contentid=1017";
		pros.time = 1370872140000L;
		pros.suptype = suptype;
		pros.source = "体育部";
		pros.clickCount = 12;
		Collect c = pros.transform("news");
		// Goes through the application-wide helper instance, so any screen opened afterwards reads
		// the same database.
		CollectDBHelper.instance(MaxTApplication.getInstance()).insertCollect(c);
		return c;
	}

	/** Long-presses a row and picks an entry of its context menu. */
	static void contextMenu(ListView list, int row, String entry) throws Exception {
		// getChildAt only counts laid-out children, so row is a child index on screen and not an
		// adapter position.
		list.getChildAt(row).performLongClick();
		// The always-true condition only lets queued work run, so that the menu dialog exists
		// before it is read.
		waitFor(() -> true);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are matched by their displayed label. If no label matches, nothing is
			// clicked.
			if (entry.equals(items.getItem(i).toString())) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		// Waits for a newer dialog to replace the menu, which is the dialog opened by the chosen
		// entry; callers then read that one as the latest dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != menu);
	}

	@Test
	public void favouritesListOpenEditAndDelete() throws Exception {
		// Inserted oldest first; the assertion below expects the newest one at the top.
		collected("本地球队主场二比一逆转取胜", "hotContent");
		collected("龙舟邀请赛在珠江举行 二十支队伍参赛", null);
		SubContentActivity collect = ChannelsTest.open(200, null);
		// The list sits in a content fragment that is attached later, so the search has to wait
		// before it can find it.
		waitFor(() -> first(collect.findViewById(R.id.sub_layout_content), ListView.class) != null);
		ListView list = first(collect.findViewById(R.id.sub_layout_content), ListView.class);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("龙舟邀请赛在珠江举行 二十支队伍参赛", "本地球队主场二比一逆转取胜"), ChannelsTest.rows(list, R.id.tv_collect_title));

		// Row 1 is the older item, the one with a suptype. The started intent carries the whole
		// collected list, and index 1 of it must keep that suptype.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(collect).getNextStartedActivity();
		assertEquals(203, open.getIntExtra(SubContentActivity.EXTRA_SUB_CONTENT_TYPE, -1));
		List<?> pros = (List<?>) open.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE).getSerializable("pros");
		assertEquals("hotContent", ((Pros) pros.get(1)).suptype);

		// Renames row 0 through its context menu; the edit dialog is the latest dialog once
		// contextMenu returns.
		contextMenu(list, 0, "修改");
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) edit.findViewById(R.id.et_collect_title)).setText("龙舟赛");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row text only changes after the save has gone through, so the test waits for it
		// instead of asserting at once.
		waitFor(() -> "龙舟赛".equals(ChannelsTest.rows(list, R.id.tv_collect_title).get(0)));
		CollectDBHelper db = CollectDBHelper.instance(collect);
		// A rename must keep the other columns: the row found under its new title still has the
		// source that collected set.
		assertEquals("体育部", db.find("龙舟赛").source);

		// After the rename, row 1 is still the older item; the positive button confirms the
		// delete.
		contextMenu(list, 1, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(1, db.findAll().size());
		// find gives null for a title that is no longer stored.
		assertEquals(null, db.find("本地球队主场二比一逆转取胜"));
	}

	@Test
	public void homePageFavouritesListDeleteAndOpen() throws Exception {
		// Home is opened before the inserts, so the favourites list must read the database when
		// the button is tapped and not when home starts.
		HomePageActivity home = HomePageTest.openHome();
		collected("本地球队主场二比一逆转取胜", "hotContent");
		collected("龙舟邀请赛在珠江举行 二十支队伍参赛", null);
		HomePageTest.tap(home, R.id.btn_favorite_id);
		ListView list = (ListView) home.findViewById(R.id.listview_id);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(List.of("龙舟邀请赛在珠江举行 二十支队伍参赛", "本地球队主场二比一逆转取胜"), ChannelsTest.rows(list, R.id.text_favoriter_title_id));
		assertEquals(List.of("体育部", "体育部"), ChannelsTest.rows(list, R.id.text_favoriter_origin_id));

		contextMenu(list, 0, "删除");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(1, CollectDBHelper.instance(home).findAll().size());

		// After the delete, only the item with suptype hotContent is left. Tapping it swaps home's
		// content to a ContentNewsFragment, which receives a NewsInfo list in its extra_data
		// argument.
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor(() -> HomePageTest.content(home) instanceof ContentNewsFragment);
		List<?> news = (List<?>) HomePageTest.content(home).getArguments().getSerializable("extra_data");
		assertEquals("本地球队主场二比一逆转取胜", ((NewsInfo) news.get(0)).title);
		assertEquals("hotContent", ((NewsInfo) news.get(0)).suptype);
	}

	/** Opens the search screen (SubContentActivity 206) once its categories have loaded. */
	static SubContentActivity search() throws Exception {
		SubContentActivity search = ChannelsTest.open(206, null);
		// The search-type group only gets a checked button after the categories have loaded; -1
		// means nothing is checked yet.
		waitFor(() -> search.findViewById(R.id.rg_search_type) != null
				&& ((RadioGroup) search.findViewById(R.id.rg_search_type)).getCheckedRadioButtonId() != -1);
		return search;
	}

	/**
	 * Clicking the field shows a DatePickerDialog, which is set and then confirmed. month is
	 * zero-based, as the Calendar constants are.
	 */
	static void pickDate(SubContentActivity search, int field, int year, int month, int day) throws Exception {
		search.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the posted work run so the field shows the picked date before the next step.
		waitFor(() -> true);
	}

	@Test
	public void keywordSearchListsTheMatchesAndOpensOne() throws Exception {
		SubContentActivity search = search();
		((EditText) search.findViewById(R.id.et_search_title)).setText("地铁");
		// The results open in a new SubContentActivity, which ChannelsTest.next takes from the
		// started activities.
		search.findViewById(R.id.iv_search).performClick();
		SubContentActivity list = ChannelsTest.next(search);
		// The end-of-list text appears only once every page has loaded, so the titles read after
		// this are complete.
		waitFor(() -> HomePageTest.texts(list.getWindow().getDecorView()).contains("没有更多了"));
		assertEquals(List.of("地铁六号线首期工程进入试运行阶段", "市区新增二十条公交微循环线路"), titles(list));

		tapTitle(list, "市区新增二十条公交微循环线路");
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(203, open.getIntExtra(SubContentActivity.EXTRA_SUB_CONTENT_TYPE, -1));
		Bundle b = open.getBundleExtra(SubContentActivity.EXTRA_SUB_CONTENT_BUNDLE);
		// The bundle carries the whole result list plus a position; the item at that position must
		// be the row that was tapped.
		Pros pros = (Pros) ((List<?>) b.getSerializable("pros")).get(b.getInt("position"));
		assertEquals("市区新增二十条公交微循环线路", pros.title);
	}

	@Test
	public void advancedSearchKeepsToTheDatesAndEmptyOrUnmatchedSearchesGetTheirMessages() throws Exception {
		SubContentActivity search = search();
		// A search with neither a title nor a date gives the first toast. Checking the date box
		// without a begin time gives the second one.
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入需要搜索的标题或时间.", ShadowToast.getTextOfLatestToast());
		search.findViewById(R.id.cb_search_by_date).performClick();
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入需要搜索的开始时间.", ShadowToast.getTextOfLatestToast());

		// 用户在广州选日期
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide, so the finally puts it back even when a pick fails.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			pickDate(search, R.id.et_search_begin_time, 2013, Calendar.JUNE, 4);
			pickDate(search, R.id.et_search_end_time, 2013, Calendar.JUNE, 5);
		} finally {
			TimeZone.setDefault(zone);
		}
		search.findViewById(R.id.iv_search).performClick();
		SubContentActivity list = ChannelsTest.next(search);
		waitFor(() -> HomePageTest.texts(list.getWindow().getDecorView()).contains("没有更多了"));
		// With no keyword, the results are the three items that fall within the picked range.
		assertEquals(List.of("市民服务中心推出周末预约办证", "珠江两岸夜景灯光提升工程完成", "城市绿道网新增一百公里"), titles(list));

		((EditText) search.findViewById(R.id.et_search_title)).setText("地铁");
		// Adding a keyword on top of the same range matches nothing. The new screen is only taken
		// from the started activities, and the check is on the toast alone.
		search.findViewById(R.id.iv_search).performClick();
		ChannelsTest.next(search);
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("没有找到"));
		assertEquals("没有找到与“地铁”相关的新闻", ShadowToast.getTextOfLatestToast());
	}

	static ListView newsList(SubContentActivity a) {
		// Takes the first ListView under the content area, depth first.
		return first(a.findViewById(R.id.sub_layout_content), ListView.class);
	}

	/** The first view of the type in a view tree, depth first. */
	static <T> T first(View v, Class<T> type) {
		// v itself counts, so a ListView that is searched for ListView is returned as it is.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		// The instanceof test sits in the loop condition, so a plain View never enters the loop
		// and gives null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Reads only the laid-out children, in screen order. Rows without a news title view are
	 * skipped.
	 */
	static List<String> titles(SubContentActivity a) {
		List<String> out = new ArrayList<String>();
		ListView list = newsList(a);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_news_title);
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}

	@Test
	public void aFavouriteWithoutATypeOpensNothing() throws Exception {
		// A favourite stored with only a title. From home, a tap leaves the favourites fragment in
		// place; from the favourites screen, a tap starts no activity.
		Collect old = new Collect();
		old.title = "没有类型的旧收藏";
		CollectDBHelper.instance(MaxTApplication.getInstance()).insertCollect(old);
		HomePageActivity home = HomePageTest.openHome();
		HomePageTest.tap(home, R.id.btn_favorite_id);
		ListView list = (ListView) home.findViewById(R.id.listview_id);
		waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Lets the tap's work run before the content is checked.
		waitFor(() -> true);
		assertTrue(HomePageTest.content(home) instanceof ContentFavoriteFragment);

		SubContentActivity collect = ChannelsTest.open(200, null);
		waitFor(() -> first(collect.findViewById(R.id.sub_layout_content), ListView.class) != null);
		ListView rows = first(collect.findViewById(R.id.sub_layout_content), ListView.class);
		waitFor(() -> rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(collect).getNextStartedActivity());
	}

	static void tapTitle(SubContentActivity a, String title) {
		ListView list = newsList(a);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_news_title);
			if (t != null && title.equals(t.getText().toString())) {
				// Converts the child index into an adapter position. For example, if the first
				// visible position is 3 and the child index is 1, the item click is for position
				// 4. Every row with a matching title is clicked, not only the first.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
	}

	/**
	 * Waits for three rows: the default skin plus the two the server offers.
	 */
	static ListView skinList(SubContentActivity skins) throws Exception {
		waitFor(() -> first(skins.findViewById(R.id.sub_layout_content), ListView.class) != null);
		ListView list = first(skins.findViewById(R.id.sub_layout_content), ListView.class);
		waitFor(() -> list.getChildCount() == 3);
		return list;
	}

	@Test
	public void skinsDownloadAndApplyAndTheAppliedSkinShowsNextTime() throws Exception {
		// 没有SD卡(新安装): 皮肤包下载到程序目录,换上的皮肤也解压在那里
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The static ROOT_DIRECTORY is cleared by reflection, so it holds no directory from before
		// the storage state was changed.
		java.lang.reflect.Field root = MaxTFileDirectory.class.getDeclaredField("ROOT_DIRECTORY");
		root.setAccessible(true);
		root.set(null, null);
		// Built through a controller, so the test can recreate the activity as a screen rotation
		// would.
		ActivityController<SubContentActivity> c = Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", 305, null)).setup();
		ListView shown = skinList(c.get());
		assertEquals(List.of("默认皮肤", "夜间", "春日"), ChannelsTest.rows(shown, 0));
		// 转屏:删除提示框随界面重建(新列表还没有服务器的皮肤),仍说要删的是春日
		contextMenu(shown, 2, "删除");
		// The delete dialog was opened before the recreate. It must come back on its own and still
		// name the third skin, even though the new list does not yet hold the server's skins.
		c.recreate();
		assertEquals("确定删除皮肤“春日”吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button cancels, so nothing is deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// After a recreate, c.get() is a new activity, and the list read earlier no longer belongs
		// to it.
		ListView first = skinList(c.get());

		// Tapping the second skin, which is not downloaded yet, asks whether to download it; the
		// answer is given only after the recreate.
		first.performItemClick(first.getChildAt(1), 1, 1);
		waitFor(() -> true);
		// 转屏:下载提示框随界面重建,确认后仍下载,并更新新的列表
		c.recreate();
		ListView list = skinList(c.get());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download is done when searchSkin finds two skins, the new list still holds three
		// rows, and the file for row 1 exists. This shows the new list was updated and not the old
		// one.
		waitFor(() -> SkinUtils.searchSkin().size() == 2 && list.getAdapter().getCount() == 3
				&& SkinUtils.isSkinFileExist((SkinInfo) list.getAdapter().getItem(1)));
		// Tapping the downloaded skin now applies it, and it is unpacked into the app's own skin
		// directory because external storage is gone.
		list.performItemClick(list.getChildAt(1), 1, 1);
		waitFor(() -> "已换成皮肤“夜间”".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(MaxTFileDirectory.getAppSkinDirectory(), "skin.properties").isFile());

		// Reopened from the settings; the checked position marks the applied skin.
		ListView again = skinList(ChannelsTest.setting(3));
		assertEquals(List.of("默认皮肤", "夜间", "春日"), ChannelsTest.rows(again, 0));
		assertEquals("夜间", ChannelsTest.rows(again, 0).get(again.getCheckedItemPosition()));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Setting 0 opens the person-info form. It is ready once the name field exists and the
	 * progress bar has gone.
	 */
	static SubContentActivity personInfo() throws Exception {
		SubContentActivity person = ChannelsTest.setting(0);
		View content = person.findViewById(R.id.sub_layout_content);
		waitFor(() -> content.findViewById(R.id.et_person_name) != null
				&& content.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
		return person;
	}

	@Test
	public void personInfoLoadsRefusesBadPhoneAndEmailSavesAndComesBack() throws Exception {
		StartTest.startSplash();
		SubContentActivity person = personInfo();
		// The name field starts empty before anything has been saved.
		assertEquals("", text(person, R.id.et_person_name));
		type(person, R.id.et_person_name, "陈晓");
		type(person, R.id.et_person_age, "36");
		person.findViewById(R.id.rb_person_woman).performClick();
		((Spinner) person.findViewById(R.id.sp_person_incomelevel)).setSelection(2);

		// The address is picked one level at a time in AreaSeletorActivity. Each level loads on
		// its own, so the test waits for the list to be enabled and to contain the name before
		// clicking it.
		person.findViewById(R.id.btn_person_address).performClick();
		AreaSeletorActivity areas = ChannelsTest.next(person);
		for (String name : List.of("广东省", "广州市", "越秀区", "北京街道")) {
			ListView list = (ListView) areas.findViewById(R.id.lv_area);
			waitFor(() -> list.isEnabled() && ChannelsTest.rows(list, 0).contains(name));
			list.performItemClick(null, ChannelsTest.rows(list, 0).indexOf(name), 0);
		}
		// The area screen finishes after its last level.
		waitFor(areas::isFinishing);
		// Robolectric does not hand one activity's result to another by itself, so the test passes
		// on the request intent, the result code and the result intent.
		shadowOf(person).receiveResult(shadowOf(person).getNextStartedActivityForResult().intent,
				shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
		assertEquals("广东省广州市越秀区北京街道", text(person, R.id.et_person_address));

		// A bad phone number is refused first, then a bad email address. Neither attempt may send
		// the update request to the server.
		type(person, R.id.et_person_telephone, "12345");
		type(person, R.id.et_person_email, "chenxiao@example.cn");
		person.findViewById(R.id.btn_person_save).performClick();
		assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
		type(person, R.id.et_person_telephone, "13800138000");
		type(person, R.id.et_person_email, "chenxiao.example.cn");
		person.findViewById(R.id.btn_person_save).performClick();
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		assertTrue(!server.requests().toString().contains("updUserData"));
		type(person, R.id.et_person_email, "chenxiao@example.cn");
		person.findViewById(R.id.btn_person_save).performClick();
		// A valid save closes the screen and then shows the success toast.
		waitFor(person::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// Opening the form again reloads it, and every field, the radio button and the spinner
		// must show the saved values.
		SubContentActivity again = personInfo();
		assertEquals("陈晓", text(again, R.id.et_person_name));
		assertEquals("36", text(again, R.id.et_person_age));
		assertEquals("13800138000", text(again, R.id.et_person_telephone));
		assertEquals("chenxiao@example.cn", text(again, R.id.et_person_email));
		assertEquals("广东省广州市越秀区北京街道", text(again, R.id.et_person_address));
		assertTrue(((RadioButton) again.findViewById(R.id.rb_person_woman)).isChecked());
		assertEquals(2, ((Spinner) again.findViewById(R.id.sp_person_incomelevel)).getSelectedItemPosition());
	}

	@Test
	public void leavingWhileThePersonInfoIsSavedStillSavesIt() throws Exception {
		StartTest.startSplash();
		// Opened as type 301 through a controller, so the test can drive the lifecycle by hand.
		ActivityController<SubContentActivity> c = Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", 301, null)).setup();
		View content = c.get().findViewById(R.id.sub_layout_content);
		waitFor(() -> content.findViewById(R.id.et_person_name) != null
				&& content.findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);
		type(c.get(), R.id.et_person_name, "林晓");
		type(c.get(), R.id.et_person_telephone, "13800138000");
		type(c.get(), R.id.et_person_email, "linxiao@example.cn");
		// Background tasks are held on the latch, so the save is still pending when the screen is
		// torn down. countDown then releases it.
		CountDownLatch hold = MoreTest.holdTasks();
		c.get().findViewById(R.id.btn_person_save).performClick();
		c.pause().stop().destroy();
		hold.countDown();
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The saved name must still come back after the screen was destroyed in the middle of the
		// save.
		assertEquals("林晓", text(personInfo(), R.id.et_person_name));
	}
}
