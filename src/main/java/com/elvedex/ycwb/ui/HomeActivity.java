/*
 * A two-part screen: HomeNavigationFragment, declared in the layout, shows the channel bar, and
 * home_content holds the fragment for the picked channel. Picks flow from the bar through
 * onNavigationItemClick into a replace transaction. Back presses first ask that content fragment
 * to step back. The static sRunningCount, kept by onCreate and onDestroy, lets backHome choose
 * between returning to a live instance and opening HomePageActivity.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragment;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.ui.fragment.BaseSherlockFragment;
import com.elvedex.ycwb.ui.fragment.HomeNavigationFragment;
import com.elvedex.ycwb.ui.fragment.HomeNavigationFragment.OnNavigationItemClickListener;
import com.elvedex.ycwb.ui.fragment.SubNavigationListFragment;
import com.elvedex.ycwb.ui.fragment.WeiboFragment;
import com.elvedex.ycwb.utils.NavigationUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.ArrayList;

/**
 * 导航首页:顶部为频道导航条(HomeNavigationFragment),下方显示所选频道的内容。
 * 频道列表来自extra "navs",打开时显示第一个频道。
 */
public class HomeActivity extends BaseActivity implements OnNavigationItemClickListener {

	private static final String TAG = "HomeActivity";

	private static final String EXTRA_NAVS = "navs";

	/**
	 * Instances of HomeActivity itself (not of a subclass such as NavigationHomeActivity) that
	 * exist; while there is one, backHome returns to it.
	 */
	private static int sRunningCount = 0;

	private HomeNavigationFragment mNavigationFragment;

	/**
	 * 回到首页:正在运行的HomeActivity移到最前(关闭其上的界面);没有时回到HomePageActivity
	 * (flag 260,只记日志,保留其当前内容)。
	 */
	public static void backHome(Activity activity) {
		Intent intent;
		// With a live instance, CLEAR_TOP closes the screens above it and SINGLE_TOP delivers the
		// intent to that instance instead of creating a new one.
		if (sRunningCount > 0) {
			intent = new Intent(activity, HomeActivity.class);
		} else {
			intent = new Intent(activity, HomePageActivity.class);
			intent.putExtra("index_flag", BaseSherlockFragment.FLAG_BACK);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Exact class check: a running subclass alone never makes sRunningCount positive, so
		// backHome does not target HomeActivity for it.
		if (getClass() == HomeActivity.class) {
			sRunningCount++;
		}
		setContentView(R.layout.activity_home);

		ArrayList<Chanel> navs = (ArrayList<Chanel>) getIntent().getSerializableExtra(EXTRA_NAVS);
		L.d(TAG, "navs -> " + navs);
		// The bar is a layout fragment, so its view exists once setContentView returns, and it
		// builds its adapter from these navs in onActivityCreated.
		mNavigationFragment = (HomeNavigationFragment) getSupportFragmentManager().findFragmentById(
				R.id.home_navigation_fragment);
		mNavigationFragment.setNavs(navs);
		// Without a navs extra the bar gets null and no channel content is opened.
		if (navs != null) {
			// 从频道树进入的二级首页:显示回首页按钮
			mNavigationFragment.setSubHomeNavigation();
			// A recreated activity keeps the content fragment it had.
			if (savedInstanceState == null && navs.size() > 0) {
				onNavigationItemClick(navs.get(0), 0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Must mirror the increment in onCreate exactly, or backHome would send the user to an
		// instance that no longer exists.
		if (getClass() == HomeActivity.class) {
			sRunningCount--;
		}
		super.onDestroy();
	}

	@Override
	public void onNavigationItemClick(Chanel chanel, int position) {
		L.i(TAG, "onNavigationItemClick " + position + " -> " + chanel);
		if (chanel == null) {
			return;
		}
		SherlockFragment fragment = NavigationUtil.instanceFragmentByNav(chanel);
		if (fragment == null) {
			// 下载、商城、问诊等模块没有对应的界面
			ToastUtil.showShortTimeMsg("暂不支持该栏目");
			return;
		}
		// No back stack entry is added, so Back never returns to an earlier channel. It falls
		// through to the onBackPressed checks instead.
		getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
	}

	/**
	 * Back first steps back inside the channel shown (a sub-navigation level or a weibo page),
	 * then leaves.
	 */
	@Override
	public void onBackPressed() {
		// rollback returns true when the fragment used the press to go back a level. False lets
		// the next check or the default handling run.
		Fragment content = getSupportFragmentManager().findFragmentById(R.id.home_content);
		if (content instanceof SubNavigationListFragment && ((SubNavigationListFragment) content).rollback()) {
			return;
		}
		if (content instanceof WeiboFragment && ((WeiboFragment) content).rollback()) {
			return;
		}
		super.onBackPressed();
	}
}
