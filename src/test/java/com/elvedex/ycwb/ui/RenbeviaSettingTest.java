/*
 * Covers the info version's settings screen and its neighbours. It first checks that the
 * application object is the one instance behind both AppContext singletons. SettingActivity
 * entries are then tapped, and their effects are read from PushState, the setting
 * SharedPreferences, toasts, started Intents and server.requests(). Other tests open the search
 * container, the account binding list and the about screen, and build HomeAdapter's right-hand
 * menu directly. Push state lives in PushState's static methods, so
 * pushToggleTurnsBackOnAndThemeAlternates sets it before building its screen.
 */
package com.elvedex.ycwb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.ListView;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.ui.adapter.HomeAdapter;
import com.elvedex.ycwb.ui.fragment.SearchFragment;
import com.elvedex.ycwb.ui.model.MenuItemData;
import com.elvedex.ycwb.ui.model.SubmenuType;
import com.renbevia.info.AppContext;
import com.renbevia.info.jpush.PushState;
import com.renbevia.info.ui.AboutActivity;
import com.renbevia.info.ui.AccountSnsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** R1: the other version's application chain, settings, search screen and home menu adapter. */
public class RenbeviaSettingTest extends ServerTestBase {

	/**
	 * Each click is followed by a waitFor whose condition is already true, before the caller reads
	 * any results.
	 */
	static void tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		waitFor(() -> true);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static int pushIconColor(SettingActivity s) {
		Button push = (Button) s.findViewById(R.id.btn_push);
		// Index 2 of getCompoundDrawables is the right-hand drawable, a GradientDrawable. Its
		// default colour is compared before and after a toggle, not against a fixed value.
		return ((GradientDrawable) push.getCompoundDrawables()[2]).getColor().getDefaultColor();
	}

	@Test
	public void settingsEntriesEachDoTheirAct() throws Exception {
		// All three getInstance calls must return the same application object.
		assertSame(RuntimeEnvironment.getApplication(), MaxTApplication.getInstance());
		assertSame(MaxTApplication.getInstance(), AppContext.getInstance());
		assertSame(AppContext.getInstance(), com.renbevia.app.AppContext.getInstance());

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// 推送:开 → 关,图标随之变化,推送接收器读的同一设置也关了
		int onColor = pushIconColor(s);
		tap(s, R.id.btn_push);
		assertTrue(PushState.isPaused());
		// The default here is true, so the assertion passes only if false was actually written
		// under is_receive_broadcast.
		assertFalse(s.getSharedPreferences("setting", 0).getBoolean("is_receive_broadcast", true));
		assertTrue(onColor != pushIconColor(s));

		tap(s, R.id.id_btn_cache);
		waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));

		tap(s, R.id.btn_about);
		assertEquals(AboutActivity.class.getName(), next(s).getComponent().getClassName());
		tap(s, R.id.id_uc_center);
		assertEquals(AccountSnsActivity.class.getName(), next(s).getComponent().getClassName());

		tap(s, R.id.btn_update);
		waitFor(() -> "当前版本已经是最新版本.".equals(ShadowToast.getTextOfLatestToast()));
		// The "already latest" toast is only accepted together with a recorded update request.
		assertTrue(server.requests().stream().anyMatch(r -> r.contains("app/indexupdate.do")));

		tap(s, R.id.id_btn_theme);
		// One tap stores the Day theme id. The default of -1 fails the check if nothing was saved.
		assertEquals(R.style.RenbeviaTheme_Day, s.getSharedPreferences("setting", 0).getInt("theme_id", -1));

		// 标题栏的返回按钮关闭界面
		tap(s, com.renbevia.app.R.id.titleView_home);
		assertTrue(s.isFinishing());
	}

	@Test
	public void pushToggleTurnsBackOnAndThemeAlternates() throws Exception {
		// Pushes are paused before the screen is built, so the tap below must turn them back on.
		PushState.setPaused(true);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		int offColor = pushIconColor(s);
		tap(s, R.id.btn_push);
		assertFalse(PushState.isPaused());
		assertTrue(offColor != pushIconColor(s));

		tap(s, R.id.id_btn_theme);
		tap(s, R.id.id_btn_theme);
		// A single tap stores Day in the test above, and two taps here store Night, so the entry
		// alternates between them.
		assertEquals(R.style.RenbeviaTheme_Night, s.getSharedPreferences("setting", 0).getInt("theme_id", -1));
	}

	@Test
	public void searchScreenHostsTheSearchAndRefusesAnEmptyKeyword() throws Exception {
		SearchContainerActivity a = Robolectric.buildActivity(SearchContainerActivity.class).setup().get();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frg_container_search) instanceof SearchFragment);
		// Hosting the search fragment makes it ask the server for searchsenior.do without any user
		// action.
		waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("app/searchsenior.do")));

		tap(a, R.id.iv_search);
		// Tapping search with no keyword is refused with a toast.
		assertEquals("请输入需要搜索的标题或时间.", ShadowToast.getTextOfLatestToast());

		tap(a, com.renbevia.app.R.id.titleView_home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void accountScreenBindsAndUnbindsAPlatform() throws Exception {
		AccountSnsActivity a = Robolectric.buildActivity(AccountSnsActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview_android);
		// 微信与朋友圈不在绑定列表中
		assertEquals(2, list.getAdapter().getCount());
		// populateItems creates the row views, so the row texts can be read. It runs again after
		// each change.
		shadowOf(list).populateItems();
		assertEquals("[新浪微博, 未绑定]", HomePageTest.texts(list.getChildAt(0)).toString());

		// Clicking an unbound platform binds it, and the row label changes.
		shadowOf(list).performItemClick(0);
		waitFor(() -> true);
		shadowOf(list).populateItems();
		assertEquals("[新浪微博, 已绑定]", HomePageTest.texts(list.getChildAt(0)).toString());

		// 已绑定的再点:确认后解除绑定
		shadowOf(list).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A bound platform asks for confirmation first, and the positive button unbinds it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		shadowOf(list).populateItems();
		assertEquals("[新浪微博, 未绑定]", HomePageTest.texts(list.getChildAt(0)).toString());
	}

	@Test
	public void aboutShowsItsFragmentAndBackCloses() throws Exception {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		List<String> texts = HomePageTest.texts(a.getWindow().getDecorView());
		// The list of texts is the failure message, so a miss shows everything the screen
		// displayed.
		assertTrue(texts.toString(), texts.contains("关于") && texts.contains("新闻 V 1.0"));
		tap(a, com.renbevia.app.R.id.titleView_home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void homeMenuTakesItsTitlesAndIconsFromThePinnedIds() {
		// buildMenuRight needs only a Context. Its four entries are checked by position for title,
		// type and icon, and the last icon must resolve to a drawable.
		List<MenuItemData> items = new HomeAdapter(RuntimeEnvironment.getApplication()).buildMenuRight();
		assertEquals(4, items.size());
		assertEquals("搜索", items.get(0).title);
		assertEquals(R.drawable.ic_menu_search, items.get(0).iconRes);
		assertEquals(SubmenuType.WEATHER, items.get(1).type);
		assertEquals(R.drawable.ic_menu_weather, items.get(1).iconRes);
		assertEquals(R.drawable.ic_menu_textsize, items.get(2).iconRes);
		assertEquals(SubmenuType.SETTING, items.get(3).type);
		assertNotNull(RuntimeEnvironment.getApplication().getResources().getDrawable(items.get(3).iconRes));
	}
}
