/*
 * Downloads the selected channels on the IntentService worker thread so they can be read without a
 * network, but only while on Wi-Fi. onHandleIntent walks the channel list from the intent. Parent
 * channels go through offlineSubNavigation, while leaf channels have their module fetched and
 * stored by offlineModule and their articles or galleries stored by offlineContent. Every loop
 * polls JsonFetcher.isOfflined and the stopOfflineService flag, which onDestroy sets, so it can
 * end early. Progress and completion share notification id 1021, so the final notice replaces the
 * progress one.
 */
package com.elvedex.ycwb.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elvedex.ycwb.R;
import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageFetcher;
import com.elvedex.ycwb.io.model.Chanel;
import com.elvedex.ycwb.io.model.ImagePros;
import com.elvedex.ycwb.io.model.Module;
import com.elvedex.ycwb.io.model.Navigation;
import com.elvedex.ycwb.io.model.Offline;
import com.elvedex.ycwb.io.model.Pic;
import com.elvedex.ycwb.io.model.PrettyImage;
import com.elvedex.ycwb.io.model.Pros;
import com.elvedex.ycwb.ui.HomeActivity;
import com.elvedex.ycwb.utils.FileCache;
import com.elvedex.ycwb.utils.NavigationUtil;
import com.elvedex.ycwb.utils.NetworkUtil;
import com.elvedex.ycwb.utils.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class OfflineService extends IntentService {
	public static final String EXTRA_NAVS = "extra_navs";

	private final static String TAG = "OfflineService";

	/**
	 * Set by onDestroy and read by every download loop; it is cleared again at each start command.
	 */
	private boolean stopOfflineService = false;

	public OfflineService() {
		super("OfflineService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.i(TAG, "OfflineService start !");
		stopOfflineService = false;
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onHandleIntent(Intent intent) {
		// Without Wi-Fi only a toast is shown: nothing is downloaded and no completion
		// notification is posted.
		if (!NetworkUtil.isUsingWIFI(OfflineService.this)) {
			ToastUtil.showShortTimeMsg(R.string.offline_use_under_with_WIFI);
		} else {
			List<Chanel> navs = (List<Chanel>) intent
					.getSerializableExtra(EXTRA_NAVS);
			if (navs != null) {
				for (Chanel nav : navs) {
					// This stops before the next channel, but the completion notification below is
					// still posted.
					if (JsonFetcher.isOfflined || stopOfflineService)
						break;
					L.i(TAG, "正在对\""+nav.name+"\"离线!");
					// Channels with children only cache their sub-navigation and its icons, not
					// any articles.
					if (nav.isHaveChild) {
						offlineSubNavigation(nav);
					} else {
						Module<?> module = JsonFetcher.fetcherModuleByNav(nav);
						// A missing or unflagged module skips the channel, and each continue also
						// skips the per-channel success log.
						if (module == null || !module.flag) {
							L
									.e(TAG,
											"module=null 或者 module.flag=false , 跳过 "+
													nav.name);
							continue;
						}
						
						if(module.programs==null){
							L.e(TAG, "module.programs=null, 跳过 "+nav.name);
							continue;
						}

						List<Pros> pros = (List<Pros>) module.programs.pros;
						// An empty or null list skips the channel before anything is written to
						// the database.
						if (pros == null || pros.size() == 0) {
							continue;
						}

						// The module record and its images come first, then the per-item content
						// chosen by the channel's module code.
						offlineModule(nav, module);
						offlineContent(nav, pros);
					}
					L.i(TAG, "成功对\""+nav.name+"\"频道离线");
				}
				notificationDownloadedOffline();
			} else {
				L.e(TAG, "navs =null");
			}
		}
	}

	/**
	 * 组件被删除的时候回调
	 */
	@Override
	public void onDestroy() {
		L.e(TAG, "stop offline service");
		// Lets a download loop still running on the worker thread stop at its next check.
		stopOfflineService = true;
		super.onDestroy();
	}

	/**
	 * Saves the module under the channel URL, then downloads its hot images, the default subtitle
	 * picture when flagged, and each list item's picture.
	 */
	private void offlineModule(Chanel nav, Module<?> module) {
		// 保存Module启动信息
		OfflineDBHelper.getInstance().saveOffline2DB(
				new Offline(nav.url, module));
		// 保存热图信息
		if (module.pics != null) {
			for (Pic pic : module.pics) {
				// 停止离线任务
				if (JsonFetcher.isOfflined || stopOfflineService){
					break; 
				}
				offlineImage(pic.pic);
			}
			L.i(TAG, "成功对\""+nav.name+"\"频道的热图离线");
		}
		// 保存默认频道描述
		if (module.programs.subtitlepic != null
				&& module.programs.subtitlepic.flag) {
			offlineImage(module.programs.subtitlepic.pic);
			L.i(TAG, "成功对\""+nav.name+"\"频道的默认图片离线");
		}

		// 保存分页列表图片信息
		List<Pros> pros = (List<Pros>) module.programs.pros;
		int count = pros.size();
		for (int i = 0; i < count; i++) {
			// 停止离线任务
			if (JsonFetcher.isOfflined || stopOfflineService){
				break;
			}
				offlineImage(pros.get(i).pic);
				// Progress shows the zero-based index: with 10 items the last update reads (9/10).
				notificationDownloadingOffline(nav.name+"列表", count, i);
		}
	
	}

	@SuppressWarnings("unchecked")
	private void offlineContent(Chanel nav, List<?> pros) {
		// Only the news and image module codes fetch content; other codes do nothing.
		switch (nav.module) {
		case NavigationUtil.Navigation.MODULE_NEWS_CODE:
			offlineNewsContent(nav, (List<Pros>) pros);
			L.i(TAG, "成功对\""+nav.name+"\"频道的新闻内容离线");
			break;
		case NavigationUtil.Navigation.MODULE_IMAGE_CODE:
			offlineImagesContent(nav, (List<ImagePros>) pros);
			L.i(TAG, "成功对\""+nav.name+"\"频道的图片列表离线");
			break;
		}
	}

	/**
	 * Caches each article page by its URL in a FileCache and updates progress per item.
	 */
	private void offlineNewsContent(Chanel nav, List<Pros> pros) {
		FileCache newsCache = new FileCache();
		int count = pros.size();
		for (int i = 0; i < count; i++) {
			// 停止离线任务
			if (JsonFetcher.isOfflined || stopOfflineService) {
				break;
			}
			newsCache.cacheNews(pros.get(i).url);
			notificationDownloadingOffline(nav.name+"列表内容", count,i);
		}
	}

	/**
	 * For each gallery URL, fetches the PrettyImage, saves it under that URL, then downloads each
	 * of its pictures.
	 */
	private void offlineImagesContent(Chanel nav, List<ImagePros> imagePros) {
		int count = imagePros.size();
		PrettyImage prettyImage = null;
		for (int i = 0; i < count; i++) {
			String url = imagePros.get(i).url;
			prettyImage=JsonFetcher.fetcherPrettyImage(url);
			if(prettyImage!=null&&prettyImage.flag){
				if(prettyImage.pics!=null){
					OfflineDBHelper.getInstance().saveOffline2DB(new Offline(url, prettyImage));
					int size=prettyImage.pics.size();
					for (int j = 0; j < size; j++) {
						// 停止离线任务
						if (JsonFetcher.isOfflined || stopOfflineService) {
							// Returns rather than breaks, so a cancel leaves the whole method and
							// not just the inner loop.
							return;
						}
						PrettyImage.Image image = prettyImage.pics.get(j);
						// The bar tracks the gallery index i against count; j only appears in the
						// text.
						notificationDownloadingOffline(nav.name+"列表内容第("+j
								+")张图片.", count,i);
						offlineImage(image.pic);
					}
				}
			}
		}
	}

	private void offlineImage(String imageUrl) {
		ImageFetcher.downloadBitmap(OfflineService.this, imageUrl);
	}

	/**
	 * Builds a custom RemoteViews progress notification that is ongoing, so the user cannot swipe
	 * it away, and opens HomeActivity when tapped.
	 */
	private void notificationDownloadingOffline(String offlineNavName, int PBMax, int PBProgress) {
		Notification offlineNotification = new Notification();
		offlineNotification.icon = R.drawable.ic_launcher;
		offlineNotification.number = 2;
		offlineNotification.flags = Notification.FLAG_ONGOING_EVENT;
		offlineNotification.tickerText = getString(R.string.downloading_offline_content);
		offlineNotification.when = System.currentTimeMillis();

		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.offline_notification_item);
		remoteViews.setTextViewText(R.id.tv_offline_text, offlineNavName+"("+PBProgress+"/"+PBMax+")");
		remoteViews.setProgressBar(R.id.pb_offline, PBMax, PBProgress, false);
		offlineNotification.contentView = remoteViews;
		
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		offlineNotification.contentIntent=pi;
				
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Uses the same id as the completion notification, so each update replaces the previous
		// one.
		nm.notify(1021, offlineNotification);
	}

	private void notificationDownloadedOffline() {
		Notification downloadedNotification = new Notification();
		downloadedNotification.icon = R.drawable.ic_launcher;
		// Auto-cancel removes this notice once it is tapped.
		downloadedNotification.flags = Notification.FLAG_AUTO_CANCEL;
		downloadedNotification.when = System.currentTimeMillis();

		Intent intent = new Intent("com.elvedex.ycwb.home");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("index_page", (Serializable) JsonFetcher.getOfflineObject("http://wap.news.example/app/index/in.do"));
		
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				0);
		downloadedNotification.setLatestEventInfo(OfflineService.this,
				getString(R.string.offline_download_succefull),
				getString(R.string.offline_can_read_with_no_network), pi);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.notify(1021, downloadedNotification);
	}

	/**
	 * Downloads each sub-channel's icon, then saves the navigation under the parent URL; the save
	 * still runs after a cancel break.
	 */
	private void offlineSubNavigation(Chanel nav) {
		Navigation navigation = JsonFetcher.fetcherSubNavigation(nav.url);
		if (navigation != null && navigation.flag) { 
			List<Chanel> navs = navigation.nav;
			int count = navs.size();
			for (int i = 0; i < count; i++) {
				// 停止离线任务
				if (JsonFetcher.isOfflined || stopOfflineService) {
					break;
				}
				Chanel subNav = navs.get(i);
				offlineImage(subNav.pic);
				notificationDownloadingOffline(nav.name, count, i);
			}
			OfflineDBHelper.getInstance().saveOffline2DB(
					new Offline(nav.url, navigation));
		}
	}
}
