/*
 * Runs the app's main screen as one activity whose content area swaps fragments while a bottom
 * menu stays shared. Fragments report user actions through clickAction, which mostly replaces the
 * content container, pushes the change onto the back stack and records the new fragment in the
 * static mCurrentContentFragment. onCreate reads any home-page data from the launch intent and
 * adds the home fragment. Each onResume, initData checks the login state held in the static userid
 * and acts on the intent's launch flag: it loads home data, starts a theme download, or opens a
 * news item. onBackPressed uses BaseSherlockFragment.typeID to choose between sending the user to
 * the launcher and popping the back stack.
 */
package com.elvedex.ycwb.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.debug.DefaultException;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.cache.ImageFetcher;
import com.elvedex.ycwb.io.model.n.ChanelItem;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.io.model.n.LoginResult;
import com.elvedex.ycwb.io.model.n.NewsInfo;
import com.elvedex.ycwb.task.LoginTask;
import com.elvedex.ycwb.ui.fragment.BaseHeadSherlockFragment;
import com.elvedex.ycwb.ui.fragment.BaseSecondContentSherlockFragment;
import com.elvedex.ycwb.ui.fragment.BaseSherlockFragment;
import com.elvedex.ycwb.ui.fragment.BottomMainMenuFragment;
import com.elvedex.ycwb.ui.fragment.BottomNewsMenuFragment;
import com.elvedex.ycwb.ui.fragment.ContentAcountFragment;
import com.elvedex.ycwb.ui.fragment.ContentChanelCenterFragment;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemMediaFragment;
import com.elvedex.ycwb.ui.fragment.ContentChanelItemNewsFragment;
import com.elvedex.ycwb.ui.fragment.ContentCommentFragment;
import com.elvedex.ycwb.ui.fragment.ContentFavoriteFragment;
import com.elvedex.ycwb.ui.fragment.ContentHomePageFragment;
import com.elvedex.ycwb.ui.fragment.ContentMoreFragment;
import com.elvedex.ycwb.ui.fragment.ContentNewsFragment;
import com.elvedex.ycwb.ui.fragment.ContentShareFragment;
import com.elvedex.ycwb.updater.VersionCheckTask;
import com.elvedex.ycwb.utils.Configure;
import com.elvedex.ycwb.utils.FragmentActionListener;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;
import com.elvedex.ycwb.utils.WeiBoUtil;
import com.weibo.collection.factory.WeiboFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity implements
		FragmentActionListener {

	private static final String TAG = "HomePageActivity";

	public static BaseHeadSherlockFragment mCurrentHeadFragment = null;

	public static BaseSherlockFragment mCurrentContentFragment = null;

	private MaxTApplication application = null;

	private static final String EXTRA_INDEX = "index_page";

	private static final String EXTRA_FLAG = "index_flag";

	private static final String EXTRA_DATA = "extra_data";

	private ContentHomePageFragment mContentHomePageFragment = null;

	/**
	 * Home-page payload shared statically with fragments and the update check; it is set only when
	 * the intent carries one of the two launch flags, otherwise it keeps its previous value or
	 * stays null.
	 */
	public static HotsAndHomePage sIndexPage = null;

	private BottomMainMenuFragment mBottomMainMenuFragment = null;

	private ContentShareFragment mContentShareFragment = null;

	/**
	 * Guards the news-opening branches, because initData runs on every resume and would otherwise
	 * push the same news screen again each time the activity returns to the foreground.
	 */
	private boolean isLoadNews = false;

	private int flag = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage);
		// The handler is installed before the crash flag is read, so a crash from here on is
		// routed to DefaultException.
		Thread.setDefaultUncaughtExceptionHandler(DefaultException
				.getInstance(this));
		// 上次崩溃过: 请用户上传日志
		if (DefaultException.getInstance(this).getFlag()) {
			DefaultException.getInstance(this).helpToImproveApp(this);
		}

		L.e(TAG, "onCreate:userId= " + userid);
		// 首页Fragment在onActivityCreated中读取sIndexPage,早于onResume中的initData
		Bundle mBundle = getIntent().getExtras();
		// This mirrors the flag test in initData but runs earlier, because the home fragment reads
		// sIndexPage before onResume fires.
		if (null != mBundle && (BaseSherlockFragment.FLAG_EXTRA_LAUNCH == mBundle.getInt(EXTRA_FLAG)
				|| BaseSherlockFragment.FLAG_EXTRA_LAUNCH_WITH_NEWS == mBundle.getInt(EXTRA_FLAG))) {
			sIndexPage = (HotsAndHomePage) mBundle.get(EXTRA_INDEX);
		}
		// buildViews must come first, since setListeners dereferences the fragments it assigns.
		buildViews();
		setListeners();
	}

	@Override
	protected void onResume() {
		// Running on every resume also covers onNewIntent, which is followed by onResume, so a
		// reused activity still acts on the new extras.
		initData();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		L.d(TAG, "onNewIntent");
		// Replacing the stored intent is what lets initData see the new extras; without it
		// getIntent keeps returning the original launch intent.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	private void buildViews() {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		mBottomMainMenuFragment = (BottomMainMenuFragment) mFragmentManager
				.findFragmentById(R.id.fragment_homepage_bottom_mainmenu_id);
		// Published statically so any transaction can hide or show the main bottom menu by
		// reference.
		BaseSherlockFragment.mMainBottomMenuFragment = mBottomMainMenuFragment;

		mContentHomePageFragment = new ContentHomePageFragment();
		// The home fragment is added without addToBackStack, so it is the bottom entry that
		// popping returns to.
		mFragmentManager.beginTransaction()
				.add(R.id.fragment_homepage_content_id, mContentHomePageFragment)
				.commit();
		mCurrentContentFragment = mContentHomePageFragment;

		application = (MaxTApplication) getApplication();

	}

	private void setListeners() {
		mContentHomePageFragment.setActionListeners(this);
		mBottomMainMenuFragment.setActionListeners(this);
	}

	private void initData() {
		checkLogin();
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			// Bundle.getInt yields 0 when the key is missing, so an intent built by the
			// one-argument launch is dispatched as flag value 0.
			flag = mBundle.getInt(EXTRA_FLAG);
			switch (flag) {
			case BaseSherlockFragment.FLAG_EXTRA_LAUNCH:
				// No guard here, so lauchHomePage and its theme check run again on every resume
				// while this intent is current.
				lauchHomePage(mBundle);
				break;
			case BaseSherlockFragment.FLAG_EXTRA_LAUNCH_WITH_NEWS:
				if (!isLoadNews) {
					lauchHomePageForNews(mBundle);
					isLoadNews = true;
				}
				break;
			case BaseSherlockFragment.FLAG_EXTRA_NEWS:
				if (!isLoadNews) {
					lauchNewsWithoutHomePageData(mBundle);
					isLoadNews = true;
				}
				break;
			case BaseSherlockFragment.FLAG_BACK:
				L.d(TAG, "Pressed Back");
				break;
			default:
				L.w(TAG, "Unkown launch flag.");
				break;
			}
		}
	}

	/**
	 * A value of -1 means not logged in; it is static, so one successful login covers later
	 * instances of this activity.
	 */
	public static int userid = -1;

	/**
	 * Login runs asynchronously, and the result handler decides on retries. loginTimes starts at
	 * 1, and each rejected result increments it before the test. Trace: the first rejection gives
	 * 2 and a retry, the second gives 3 and a retry, and the third gives 4, which resets the
	 * counter to 1 and shows the failure toast. That makes three attempts in all. A null result
	 * shows the toast at once, without a retry and without resetting the counter.
	 */
	private void checkLogin() {

		if (userid != -1) {
			L.d(TAG, "checkLogin =>> pass.userId =" + userid);
		} else {
			L.d(TAG, "checkLogin =>> relogin");
			LoginTask task = new LoginTask(getApplication(),
					new LoginTask.LoginResultHandler() {

						@Override
						public void result(LoginResult loginResult) {
							L.i(TAG, "loginResult =>> " + loginResult);
							if (loginResult != null) {
								if (loginResult.flag) {
									userid = loginResult.userid;
									L.i(TAG, "userid =>> " + userid);
								} else {
									loginTimes++;
									if (loginTimes <= 3) {
										checkLogin();
									} else {
										loginTimes = 1;
										ToastUtil.showLongTimeMsg("用户认证失败!");
									}
								}
							} else {
								ToastUtil.showLongTimeMsg("用户认证失败!");
							}

						}
					});
			task.execute(PhoneInfo.buildStartPageParams(this));
		}
	}

	/**
	 * Attempt counter for checkLogin; it is reset to 1 only after the retry limit is hit.
	 */
	private int loginTimes = 1;

	/*
	 * 检测主题更新,并下载主题
	 */
	private void checkTheme(final HotsAndHomePage.Theme theme) {

		L.i(TAG, "theme -> " + theme);
		if (null != theme && theme.flag) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					L.i(TAG, "开始下载主题...");
					String picUrl = "";

					// The image variant follows the screen density level, and any unrecognised
					// level falls back to the hdpi image.
					switch (Configure.screenLevel) {
					case Configure.ScreenInfo.SCREEN_LOW:
						L.d(TAG, "低分辨率");
						picUrl = theme.full_image_ldpi;
						break;
					case Configure.ScreenInfo.SCREEN_MEDIUM:
						L.d(TAG, "中分辨率");
						picUrl = theme.full_image_mdpi;
						break;
					case Configure.ScreenInfo.SCREEN_HIGH:
						L.d(TAG, "高分辨率");
						picUrl = theme.full_image_hdpi;
						break;
					default:
						L.d(TAG, "使用默认值:高分辨率");
						picUrl = theme.full_image_hdpi;
						break;
					}

					File themeFile = ImageFetcher.downloadBitmap(
							HomePageActivity.this, picUrl);
					L.i(TAG, "themeFile->" + themeFile);
					// The preferences are written only after a file exists, so a failed download
					// leaves the previous theme keys untouched and the next launch tries again.
					if (null != themeFile && themeFile.exists()) {

						SharedPreferences sp = MaxTApplication.getInstance()
								.getSettingSharedPreferences();
						SharedPreferences.Editor edit = sp.edit();

						edit.putString("theme_version", theme.version);
						edit.putString("theme_url", picUrl);

						edit.commit();

						L.i(TAG, "主题下载完成!");
					} else {
						L.e(TAG, "主题下载失败,下次启动重试!!");
					}

				}
			});
			// Because it is a daemon thread, the download does not keep the process alive.
			t.setDaemon(true);
			t.start();
		} else if (null != theme && !theme.show) {
			// remove version mark
			SharedPreferences sp = MaxTApplication.getInstance()
					.getSettingSharedPreferences();
			SharedPreferences.Editor edit = sp.edit();

			edit.remove("theme_version");
			edit.remove("theme_url");

			edit.commit();
		}
	}

	private void lauchHomePage(Bundle mBundle) {
		sIndexPage = (HotsAndHomePage) mBundle.get(EXTRA_INDEX);
		// This expects the bundle to carry a HotsAndHomePage under EXTRA_INDEX, because theme is
		// read from it without a null check.
		checkTheme(sIndexPage.theme);
	}

	private void lauchHomePageForNews(Bundle mBundle) {
		lauchHomePage(mBundle);
		// position indexes the list built below, which follows the order of sIndexPage.pics one to
		// one, so position 2 selects the third hot picture.
		int position = mBundle.getInt("extra_position");

		List<NewsInfo> mNewsInfoList = new ArrayList<NewsInfo>();
		for (HotsAndHomePage.HotPics mHotPics : sIndexPage.pics) {
			mNewsInfoList.add(mHotPics.convert2NewsInfo());
		}

		NewsInfo mNewsInfo = mNewsInfoList.get(position);
		// module is a numeric string. Picture modules open the image detail activity, and
		// everything else opens the news fragment with the whole list, so the user can page
		// through it.
		if (NewsInfo.MODULE_TYPE_PICS == Integer.parseInt(mNewsInfo.module)) {
			L.d(TAG, "HotPics is PhotoNews");
			ImagesDetailsActivity.launch(this, mNewsInfo.convert2ImagePros());
		} else {
			jumpAndShowNews(position, mNewsInfoList);
		}

	}

	/**
	 * Launches news without loading the home page data.
	 */
	private void lauchNewsWithoutHomePageData(Bundle mBundle) {
		// When hap is null the list stays empty, and only the home page shows.
		HotsAndHomePage hap = (HotsAndHomePage) mBundle
				.getSerializable(EXTRA_INDEX);
		// The existing comment's "home page shows" comes from initData doing nothing else for this
		// flag once no news screen is pushed.
		int position = mBundle.getInt("extra_position");
		List<NewsInfo> mNewsInfoList = new ArrayList<NewsInfo>();
		if (hap != null) {
			for (HotsAndHomePage.HotPics mHotPics : hap.pics) {
				mNewsInfoList.add(mHotPics.convert2NewsInfo());
			}
		}
		if (!mNewsInfoList.isEmpty()) {
			jumpAndShowNews(position, mNewsInfoList);
		}

	}

	private void jumpAndShowNews(int position, List<NewsInfo> mNewsInfoList) {
		L.d(TAG, "jumpAndShowNews");

		Bundle bdl = new Bundle();
		// The cast holds because the list passed in is always an ArrayList, which is Serializable.
		bdl.putSerializable(EXTRA_DATA, (Serializable) mNewsInfoList);
		bdl.putInt("extra_position", position);
		// The title comes from the selected item, so position must be a valid index into the list.
		bdl.putString("extra_title", mNewsInfoList.get(position).channelName);

		clickAction(BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_NEWSCONTENT, bdl);
	}

	/*
	 * 首页返回:回到桌面; 其他页面返回:回退到上一个Fragment
	 */
	@Override
	public void onBackPressed() {
		// typeID is a static shared with the fragments, which set it to report their depth.
		switch (BaseSherlockFragment.typeID) {
		case BaseSherlockFragment.FRAGMENT_TYPE_ID_MAIN:
			// Starting the launcher instead of calling super keeps this activity and its fragment
			// stack alive in the background.
			if (ContentHomePageFragment.isShowing) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
			} else {
				backUp();
			}
			break;
		case BaseSherlockFragment.FRAGMENT_TYPE_ID_SECO:
		case BaseSherlockFragment.FRAGMENT_TYPE_ID_THIR:
		case BaseSherlockFragment.FRAGMENT_TYPE_ID_FOUR:
			backUp();
			break;
		default:
			L.w(TAG, "未知 Fragement typeID");
			break;
		}

	}

	private void backUp() {
		// This goes through the superclass back handling, which pops the fragment back stack or
		// finishes the activity when the stack is empty.
		super.onBackPressed();
	}

	/**
	 * Puts no flag extra on the intent, so initData reads 0 for the flag.
	 */
	public static void launch(Activity activity, HotsAndHomePage data) {
		Intent intent = new Intent(activity, HomePageActivity.class);
		intent.putExtra(EXTRA_INDEX, data);
		activity.startActivity(intent);
	}

	/**
	 * The flag must be one of the BaseSherlockFragment launch constants for initData to act on it,
	 * and position is read only by the two news branches.
	 */
	public static void launch(Activity activity, HotsAndHomePage data, int flag,
			int position) {
		Intent intent = new Intent(activity, HomePageActivity.class);
		intent.putExtra(EXTRA_INDEX, data);
		intent.putExtra(EXTRA_FLAG, flag);
		intent.putExtra("extra_position", position);
		activity.startActivity(intent);
	}

	@Override
	public void clickAction(int type, Bundle params) {

		FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		switch (type) {

		case BaseSherlockFragment.ACTION_FRAGMENT_HOMEPAGE_REFRESH:
			L.d(TAG, "顶部的刷新按钮被按下");
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_HOMEPAGE_BACK:
			L.d(TAG, "首页的返回按钮被按下");
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_BOTTOM_HOMEPAGE:
			L.d(TAG, "进入首页");
			// Skipping the replace avoids pushing a duplicate home entry when the home screen is
			// already current.
			if (mCurrentContentFragment instanceof ContentHomePageFragment) {
				L.d(TAG, "已在首页不需要切换");
			} else {
				ft.replace(R.id.fragment_homepage_content_id,
						mContentHomePageFragment);
				// The bottom menu is shown explicitly, because channel and news screens hide it.
				ft.show(BaseSherlockFragment.mMainBottomMenuFragment);
				ft.addToBackStack(null);
				ft.commit();
				mCurrentContentFragment = mContentHomePageFragment;
			}
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_BOTTOM_CHANELCENTER:
			L.d(TAG, "进入频道中心");
			ContentChanelCenterFragment mContentChanelCenterFragment = new ContentChanelCenterFragment();
			ft.replace(R.id.fragment_homepage_content_id,
					mContentChanelCenterFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mContentChanelCenterFragment;
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_BOTTOM_FAVORITER:
			L.d(TAG, "进入收藏");
			ContentFavoriteFragment mContentFavoriteFragment = new ContentFavoriteFragment();
			mContentFavoriteFragment.setActionListeners(this);
			ft.replace(R.id.fragment_homepage_content_id,
					mContentFavoriteFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mContentFavoriteFragment;
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_BOTTOM_MORE:
			L.d(TAG, "进入更多");
			ContentMoreFragment mContentMoreFragment = new ContentMoreFragment();
			mContentMoreFragment.setActionListeners(this);
			ft.replace(R.id.fragment_homepage_content_id, mContentMoreFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mContentMoreFragment;
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_CHANELITEM:
			L.d(TAG, "进入新闻栏目");
			if (null == params) {
				L.e(TAG, "params is null");
				return;
			}
			ChanelItem mChanelItem = (ChanelItem) params
					.get(EXTRA_DATA);
			BaseSecondContentSherlockFragment mChanelItemFragment;
			// A module of 256 redirects to the channel center with null params. An unknown module
			// returns without committing, so the screen stays as it is.
			switch (mChanelItem.module) {
			case BaseSherlockFragment.MODULE_TYPE_ID_NEWS:
				mChanelItemFragment = new ContentChanelItemNewsFragment();
				break;
			case BaseSherlockFragment.MODULE_TYPE_ID_VIDEO:
				mChanelItemFragment = new ContentChanelItemMediaFragment();
				break;
			case BaseSherlockFragment.MODULE_TYPE_ID_IMAGE:
				mChanelItemFragment = new ContentChanelItemMediaFragment();
				break;
			case 256:
				clickAction(BaseSherlockFragment.ACTION_FRAGMENT_BOTTOM_CHANELCENTER, null);
				return;
			default:
				L.w(TAG, "Not support this type of module: "
						+ mChanelItem.module);
				return;
			}
			// The whole incoming bundle, including the ChanelItem under EXTRA_DATA, becomes the
			// new fragment's arguments.
			mChanelItemFragment.setArguments(params);
			mChanelItemFragment.setActionListeners(this);
			ft.replace(R.id.fragment_homepage_content_id, mChanelItemFragment);
			ft.hide(BaseSherlockFragment.mMainBottomMenuFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mChanelItemFragment;
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_NEWSCONTENT:
			L.d(TAG, "进入新闻正文");
			showNews(params);
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_MORE_ABOUT:
			L.d(TAG, "进入到关于");
			// For the About, Suggest and Download screens the caller passes the fragment instance
			// itself inside the bundle. This branch and the next two differ only in their log
			// text.
			BaseSecondContentSherlockFragment bssf = (BaseSecondContentSherlockFragment) params
					.getSerializable(EXTRA_DATA);
			bssf.setActionListeners(this);
			mCurrentContentFragment = bssf;
			ft.replace(R.id.fragment_homepage_content_id, bssf);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_MORE_SUGGEST:
			L.d(TAG, "进入到意见反馈");
			bssf = (BaseSecondContentSherlockFragment) params
					.getSerializable(EXTRA_DATA);
			bssf.setActionListeners(this);
			mCurrentContentFragment = bssf;
			ft.replace(R.id.fragment_homepage_content_id, bssf);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_MORE_DOWNLOAD:
			L.d(TAG, "进入到下载管理器");
			bssf = (BaseSecondContentSherlockFragment) params
					.getSerializable(EXTRA_DATA);
			bssf.setActionListeners(this);
			mCurrentContentFragment = bssf;
			ft.replace(R.id.fragment_homepage_content_id, bssf);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_MORE_SCOUNT:
			L.d(TAG, "帐号绑定");
			ContentAcountFragment mContentAcountFragment = new ContentAcountFragment();
			ft.replace(R.id.fragment_homepage_content_id,
					mContentAcountFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mContentAcountFragment;
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_MORE_UPDATE:
			L.d(TAG, "更新检测");
			// The update check needs the update block from the home payload, so it does nothing
			// when no payload has been loaded.
			if (null != sIndexPage) {
				new VersionCheckTask(this, sIndexPage.update).start();
			}
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_NEWSCONTENT_COMMENT:
			ContentCommentFragment mContentCommentFragment = new ContentCommentFragment();
			mContentCommentFragment.setActionListeners(this);
			mContentCommentFragment.setArguments(params);
			ft.replace(R.id.fragment_homepage_content_id,
					mContentCommentFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mContentCommentFragment;
			break;
		case BaseSherlockFragment.ACTION_FRAGMENT_CONTENT_NEWSCONTENT_SHARE:
			L.d(TAG, "分享新闻");
			mContentShareFragment = new ContentShareFragment();
			mContentShareFragment.setActionListeners(this);
			mContentShareFragment.setArguments(params);
			ft.replace(R.id.fragment_homepage_content_id, mContentShareFragment);
			ft.addToBackStack(null);
			ft.commit();
			mCurrentContentFragment = mContentShareFragment;
			break;
		default:
			L.e(TAG, "未知Action " + type);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理腾讯授权回调(分享和帐号绑定)
		if (WeiboFactory.REQUESTCODE_TENCENT == requestCode) {
			L.d(TAG, "onActivityResult for tencent weibo");
			WeiBoUtil.getInstance(this).onFinish(requestCode, resultCode,
					data);
		}
	}

	private void showNews(Bundle mBundle) {
		L.d(TAG, "showNews");

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ContentNewsFragment mContentNewsFragment = new ContentNewsFragment();

		mContentNewsFragment.setActionListeners(this);
		mContentNewsFragment.setArguments(mBundle);
		BottomNewsMenuFragment mBottomNewsMenuFragment = new BottomNewsMenuFragment();
		mBottomNewsMenuFragment.setActionListeners(this);

		// The main bottom menu is hidden so the news screen gets the full content area. Popping
		// back restores it through the back stack.
		ft.hide(BaseSherlockFragment.mMainBottomMenuFragment);
		ft.replace(R.id.fragment_homepage_content_id, mContentNewsFragment);
		ft.addToBackStack(null);
		ft.commit();
		mCurrentContentFragment = mContentNewsFragment;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
