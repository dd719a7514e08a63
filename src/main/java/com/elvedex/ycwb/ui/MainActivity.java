/*
 * Start screen: it shows LogoFragment, and on every resume PrepareDataTask fetches the start-page
 * data from the network, stores a copy in the offline database and hands the result to
 * showNewsPic. showNewsPic either replaces the logo with a HotNewsFragment, whose NewsForResult
 * callback opens the home page or a chosen news item, or opens the home page directly when there
 * are no hot pictures. A failed fetch is retried once, then the stored copy is read by
 * FetcherIndexPageFromCacheTask; if none exists, a dialog offers another fetch or exit. Opening
 * the home page always finishes this activity.
 */
package com.elvedex.ycwb.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.commonsware.cwac.task.AsyncTaskEx;
import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.IndexPage;
import com.elvedex.ycwb.io.model.Module;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.io.model.Offline;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.ui.fragment.BaseSherlockFragment;
import com.elvedex.ycwb.ui.fragment.ContentListFragment;
import com.elvedex.ycwb.ui.fragment.HotNewsFragment;
import com.elvedex.ycwb.ui.fragment.LogoFragment;
import com.elvedex.ycwb.ui.fragment.SubNavigationListFragment;
import com.elvedex.ycwb.ui.fragment.dialog.ExitFragmentDialog;
import com.elvedex.ycwb.utils.Configure;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 应用程序的入口
 * 
 */
public class MainActivity extends BaseActivity {
	/**
	 * Extra fetches allowed after a network failure before falling back to the cache: with 1, the
	 * first failure retries and the second goes to the offline copy.
	 */
	private static final int RELOAD_MAX_COUNT = 1;
	/**
	 * Only ever incremented, so it counts failures across resumes and failure-dialog retries too;
	 * once it is above RELOAD_MAX_COUNT, each later failure goes straight to the cache.
	 */
	private int reloadCount = 0;// 重新读取次数
	private static final String TAG = "MainActivity";
	private static final int TIME_MS_SHOWLOGO = 5000; // logo展示的时间
	MaxTApplication application = null;
	// 统计呈现logo 的开始
	LogoFragment mLogoFragment = null;
	// v4 的 fragmentmanager
	FragmentManager mFragmentManager = null;
	// 是否正在加载启动数据

	private boolean isLoadingHotPics = false;
	/**
	 * Latest start-page data, set from either the network or the cache just before showNewsPic
	 * runs.
	 */
	private HotsAndHomePage prepareData = null;

	public static void launch(Context parent) {
		Intent intent = new Intent(parent, MainActivity.class);
		parent.startActivity(intent);
	}

	// 启动页操作的回调
	public interface NewsForResult {
		// 启动首页
		int INT_LAUNCHHOME = 1;
		// 启动新闻
		int INT_LAUNCHNEWS = 2;

		/**
		 * tag is INT_LAUNCHHOME or INT_LAUNCHNEWS; position selects the hot news item and is used
		 * only in the news case.
		 */
		boolean doAction(int tag, int position);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		application = (MaxTApplication) getApplication();
		Configure.init(this);
		// System.exit ends the process, so when the application is flagged as exiting nothing
		// below runs and no new start sequence begins.
		if (application.isExit) {
			L.d(TAG, "App is exiting..");
			finish();
			System.exit(0);
		}
	
		
		mLogoFragment = new LogoFragment();
		mFragmentManager = getSupportFragmentManager();
		// commitAllowingStateLoss lets the transaction go through even after state has been saved,
		// where commit would throw.
		mFragmentManager.beginTransaction()
				.add(R.id.fragment_start, mLogoFragment)
				.commitAllowingStateLoss();
	
		L.e(TAG, "onCreated.");
	}

	@Override
	protected void onSaveInstanceState(Bundle mBundle) {
		// 不保存状态
	};

	@Override
	protected void onResume() {
		// A new fetch starts on every resume, not only on first creation.
		new PrepareDataTask().execute();
		super.onResume();
		L.e(TAG, "onResume.");
	}

	@Override
	public void onBackPressed() {
		L.d(TAG, "弹出退出程序确认框");
		// Back shows the exit confirmation instead of finishing straight away.
		ExitFragmentDialog.instance().show(getSupportFragmentManager(),
				"exit");
	}

	/************* start 读取并显示启动页图片 ***************************/
	/** 获取资源并展示 */
	private void showNewsPic(HotsAndHomePage data) {
		// With no data the logo stays on screen and nothing is launched.
		if (data == null) {
			L.w(TAG, "Can't get prepareData");
		} else {
			List<HotsAndHomePage.HotPics> mPicsList = data.pics;
			if (mPicsList != null && mPicsList.size() != 0) {
				NewsForResult result = new NewsForResult() {

					@Override
					public boolean doAction(int tag, int position) {
						// Returns true only for INT_LAUNCHHOME; INT_LAUNCHNEWS opens the news and
						// then falls out of the switch to return false, and any other tag does
						// nothing.
						switch (tag) {
						case NewsForResult.INT_LAUNCHHOME:
							launchHome(data);
							return true;
						case NewsForResult.INT_LAUNCHNEWS:
							launchHomeForNews(data, position);
						}
						return false;
					}
				};

				HotNewsFragment mHotNewsFragment = new HotNewsFragment(
						data.pics, result);
				// The hot-news pages replace the logo with a fade, and from there the callback
				// decides where to go.
				mFragmentManager
						.beginTransaction()
						.setCustomAnimations(R.anim.alpha_inc, R.anim.alpha_red)
						.replace(R.id.fragment_start, mHotNewsFragment)
						.commitAllowingStateLoss();
			} else {
				// 没有头条图片，直接进入首页
				L.d(TAG, "No HotNews. Go to the HomePage.");
				// Null or empty pics skip the hot-news pages.
				launchHome(data);
			}

		}
	}

	private void launchHomeForNews(HotsAndHomePage data, int position) {
		L.d(TAG, "加载新闻正文");
		// position is the hot picture chosen in HotNewsFragment; finish removes the start screen
		// from the back stack.
		HomePageActivity.launch(MainActivity.this, data, BaseSherlockFragment.FLAG_EXTRA_LAUNCH_WITH_NEWS, position);
		MainActivity.this.finish();
	}

	/** 预加载启动页图片 */
	private void preloadImages(HotsAndHomePage data) {
		ImageWorker mImageWorker = MaxTApplication.getInstance()
				.getImageWorker();
		for (final HotsAndHomePage.HotPics pic : data.pics.subList(0, 0)) {
			// 加载数据
			if (pic != null) {
				String picUrl = null;
				// Picks the full-size image URL for the screen density level; any level other than
				// low and medium uses the hdpi image.
				switch (Configure.screenLevel) {
				case Configure.ScreenInfo.SCREEN_LOW:
					picUrl = pic.full_image_ldpi;
					break;
				case Configure.ScreenInfo.SCREEN_MEDIUM:
					picUrl = pic.full_image_mdpi;
					break;
				case Configure.ScreenInfo.SCREEN_HIGH:
					picUrl = pic.full_image_hdpi;
					break;
				default:
					picUrl = pic.full_image_hdpi;
				}

				// The ImageView is created only to satisfy loadImage and is never attached; the
				// end callback is what shows the hot-news pages.
				mImageWorker.loadImage(picUrl, new ImageView(this), null,
						new ImageWorker.OnBitmapWorkerListener() {

							@Override
							public void onLoadBitmapStarted() {

							}

							@Override
							public void onLoadBitmapEnded(Bitmap bitmap,
									ImageView imageView) {
								NewsForResult result = new NewsForResult() {

									@Override
									public boolean doAction(int tag,
											int position) {
										switch (tag) {
										case NewsForResult.INT_LAUNCHHOME:
											launchHome(data);
											return true;
										case NewsForResult.INT_LAUNCHNEWS:
											launchHomeForNews(data, position);
										}
										return false;
									}
								};

								HotNewsFragment mHotNewsFragment = new HotNewsFragment(
										data.pics, result);
								mFragmentManager
										.beginTransaction()
										.setCustomAnimations(
												R.anim.alpha_inc,
												R.anim.alpha_red)
										.replace(R.id.fragment_start,
												mHotNewsFragment)
										.commitAllowingStateLoss();
							}
						});
			}
		}

	}

	/*************** end 展示Logo图片 *****************************/
	/***************** start 加载并启动首页 ****************************/
	/** 加载首页 */
	private void launchHome(HotsAndHomePage data) {
		L.d(TAG, "启动主界面");
		// FLAG_EXTRA_LAUNCH with position 0 opens the home page without a news item.
		HomePageActivity.launch(this, data, BaseSherlockFragment.FLAG_EXTRA_LAUNCH, 0);
		finish();
	}

	private void showFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.error_can_not_connect_server);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry starts a fresh PrepareDataTask; reloadCount is already above the limit by
				// then, so a failure here goes directly to the cache.
				new PrepareDataTask().execute();
			}
		});
		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		});
		builder.show();
	}

	/** 初始化默认配图 */
	private void initDefaultBitmap(IndexPage index) {
		Bitmap bm = null;
		// The downloaded headline picture is used only when suptitlepic exists and its flag is
		// set; a missing file, or one that decodeFile cannot decode and returns null for, falls
		// back to default_icon.
		if (index.suptitlepic != null && index.suptitlepic.flag) {
			File supFile = ImageFetcher.downloadBitmap(
					MaxTApplication.getInstance(), index.suptitlepic.pic);
			if (supFile != null)
				bm = BitmapFactory
						.decodeFile(supFile.getAbsolutePath());
		}
		if (bm == null) {
			bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_icon);
		}
		// Stored in a static field of MaxTApplication, so it outlives this activity.
		MaxTApplication.supTitlePic = bm;
	}
	
	/** 初始化第一个tab数据 */
	private void initFirstNavData(IndexPage index) {
		// Only the first channel is prepared; a null index, a null channel list or an empty list
		// leaves the caches untouched.
		if (index == null || index.nav == null)
			return;
		Chanel nav = index.nav.size() == 0 ? null : index.nav.get(0);
		if (nav != null) {
			String navUrl = nav.url;
			if (nav.isHaveChild) { // 包含子节点
				// Network first: a successful result is also written to the offline database under
				// the channel URL, and a failed one is replaced by the copy stored there, if any.
				Navigation data = JsonFetcher.fetcherSubNavigation(navUrl);
				if (data == null) {
					L.e(TAG,
							"fetcher first Nav failure -- Navigation");
					Offline offline = OfflineDBHelper.getInstance().find(
							navUrl);
					if (offline != null) {
						// The cast relies on the entry under navUrl holding a Navigation, as
						// written by the success branch.
						data = (Navigation) offline.getOfflineObject();
						L.e(TAG,
								"fetcher from cache -- Navigation->" + data);
					} else {
						L.e(TAG, "offline is null");
					}
				} else {
					OfflineDBHelper.getInstance().saveOffline2DB(
							new Offline(navUrl, data));
				}
				if (data != null) {
					// Whichever copy was found goes into SubNavigationListFragment's cache under
					// the channel URL.
					SubNavigationListFragment.putNavigation2Cache(navUrl, data);
				}

			} else {
				// Channels without children follow the same network-then-offline path for a
				// Module, which ends in ContentListFragment's cache.
				Module<?> module = JsonFetcher.fetcherModuleByNav(nav);
				if (module == null) {
					L.e(TAG, "fetcher first Nav failure -- Module");
					Offline offline = OfflineDBHelper.getInstance().find(
							navUrl);
					if (offline != null) {
						module = (Module<?>) offline.getOfflineObject();
						L.e(TAG, "fetcher from cache -- Module->"
								+ module);
					} else {
						L.e(TAG, "offline is null");
					}
				} else {
					OfflineDBHelper.getInstance().saveOffline2DB(
							new Offline(navUrl, module));
				}
				if (module != null) {
					ContentListFragment.putContentList2Cache(navUrl, module);
				}
			}
		}
	}

	/** 异步读取缓存数据 */
	class FetcherIndexPageFromCacheTask extends
			AsyncTaskEx<Void, Void, HotsAndHomePage> {

		@Override
		protected HotsAndHomePage doInBackground(Void... params) {
			// Reads the start-page copy that PrepareDataTask stores under the same index URL key.
			Offline offline = OfflineDBHelper.getInstance().find(
					"http://wap.news.example/app/index/in.do");
			HotsAndHomePage data = null;
			if (offline != null) {
				data = (HotsAndHomePage) offline.getOfflineObject();
				if (data == null)
					L.w(TAG,
							"HotsAndHomePage is null!!");
			} else {
				L.w(TAG, "Can't get the index offline data.");
			}
			return data;
		}

		@Override
		protected void onPostExecute(HotsAndHomePage data) {
			if (data != null) {
				L.d(TAG, "Get index data by offline.");
				L.i(TAG, " The data is =>>" + data);
				// prepareData is set even if the activity is finishing; only the UI steps are
				// skipped then.
				prepareData = data;
				if (!MainActivity.this.isFinishing()) {
					showNewsPic(data);
				}
			} else {
				if (!MainActivity.this.isFinishing()) {
					// With neither network data nor a stored copy, the dialog lets the user fetch
					// again or leave.
					showFailDialog();
				}
			}
		}

	}

	/** 加载首页数据 */
	private class PrepareDataTask extends
			AsyncTaskEx<Void, Void, HotsAndHomePage> {
		@Override
		protected HotsAndHomePage doInBackground(Void... params) {
			L.d(TAG, "Execute PrepareData.");
			isLoadingHotPics = true;
			L.i(TAG, "Get the index data.The url is =>>"
					+ "http://wap.news.example/app/index/in.do");
			// Request parameters come from PhoneInfo.buildStartPageParams; the request runs off
			// the main thread.
			HotsAndHomePage data = JsonFetcher.prepareData(PhoneInfo
					.buildStartPageParams(MainActivity.this));
			if (data == null) {
				L.w(TAG, "prepareData Err.");
			} else {
				// Saved before returning so that a later failed start can fall back to this copy.
				OfflineDBHelper.getInstance().saveOffline2DB(
						new Offline("http://wap.news.example/app/index/in.do", data));
				return data;
			}
			return null;
		}

		@Override
		protected void onPostExecute(HotsAndHomePage data) {
			isLoadingHotPics = false;
			if (data == null) {
				reloadCount++;
				// Trace with RELOAD_MAX_COUNT 1: the first failure makes reloadCount 1 and fetches
				// again; a second failure makes it 2, shows a toast and switches to the cached
				// copy.
				if (reloadCount <= RELOAD_MAX_COUNT) {
					L.d(TAG, "Get prepareData err, reload again.");
					new PrepareDataTask().execute();
				} else {
					L.d(TAG, "Get prepareData err, use cached.");
					ToastUtil.showLongTimeMsg("更新新闻失败,请稍后手动更新");
					new FetcherIndexPageFromCacheTask().execute();
				}
			} else {
				L.d(TAG, "Get prepareData by net.");
				L.i(TAG, " The data is =>>" + data);
				prepareData = data;
				HomePageActivity.userid = data.userid;

				// The UI step is skipped if the activity is already finishing, though prepareData
				// and the user id are still stored.
				if (!MainActivity.this.isFinishing()) {
					showNewsPic(data);
				}
			}
		}
	}
}
