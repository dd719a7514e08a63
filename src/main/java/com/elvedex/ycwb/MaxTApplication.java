/*
 * The process-wide application object. onCreate sets the static instance, starts push
 * registration, creates the download manager and its service, and registers receivers for download
 * events and connectivity changes. Other code reaches it through getInstance() to start downloads,
 * get a lazily built shared image fetcher, and load home page and news data. For that data, a
 * network result is written to the offline database, and the database copy is read when the
 * network gives nothing. It also tracks open activities in a queue, so exitSystem can finish them
 * and then kill the process a second later.
 */
package com.elvedex.ycwb;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import cn.jpush.android.api.JPushInterface;

import com.elvedex.ycwb.androidpn.BroadcastReceiverCustom;
import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.cache.ImageCache;
import com.elvedex.ycwb.io.cache.ImageFetcher;
import com.elvedex.ycwb.io.cache.ImageWorker;
import com.elvedex.ycwb.io.cache.Utils;
import com.elvedex.ycwb.io.download.DownloadManager;
import com.elvedex.ycwb.io.download.DownloadService;
import com.elvedex.ycwb.io.download.SimpleDownloadInfo;
import com.elvedex.ycwb.io.model.Offline;
import com.elvedex.ycwb.io.model.n.CommentInfo;
import com.elvedex.ycwb.io.model.n.HotsAndHomePage;
import com.elvedex.ycwb.io.model.n.LoginResult;
import com.elvedex.ycwb.io.model.n.ModuleNew;
import com.elvedex.ycwb.service.OfflineService;
import com.elvedex.ycwb.ui.DownloadManagerActivity;
import com.elvedex.ycwb.utils.Encoder;
import com.elvedex.ycwb.utils.MaxTFileDirectory;
import com.elvedex.ycwb.utils.NetworkUtil;
import com.elvedex.ycwb.utils.PhoneInfo;
import com.elvedex.ycwb.utils.ToastUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MaxTApplication extends AppContext{
	
	private static final String TAG = "MaxTApplication";
	
	/**
	 * Set in onCreate; getInstance returns null before that runs.
	 */
	private static MaxTApplication instance; 
	private ImageFetcher mImageWorker;
	
	/**
	 * Created at the end of onCreate. addActivity and removeActivity use it without a null check,
	 * while exitSystem checks for null.
	 */
	private BlockingQueue<Activity> mActivityQueue = null;
	
	public boolean isExit = false;
	public boolean isUpdate = false;
	public boolean isLogin = Boolean.FALSE;
	
	public static Bitmap supTitlePic;
	public static final String BD_AD_ID        = "renbevia_jyw_ad_count";
	
	@Override
	public void onCreate() {
		super.onCreate();
		L.d(TAG, "MaxTApplication onCreate");
		// Assigned before anything else, so getInstance() is non-null for all work that follows.
		instance = this;
		L.open(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Registers the value from PhoneInfo.getUserName as the push alias.
		JPushInterface.setAliasAndTags(getApplicationContext(), PhoneInfo.getUserName(this),null);
		// mDownloadManager must exist before mReceiver is registered, because the completion
		// handler queries it by download id.
		mDownloadManager = new DownloadManager(getContentResolver(), this.getPackageName());
		startDownloadService();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered with SEND_DOWNLOAD_COMPLETED_INTENTS, so only broadcasters holding that
		// permission reach mReceiver.
		registerReceiver(mReceiver, filter, Manifest.permission.SEND_DOWNLOAD_COMPLETED_INTENTS, null);
        
		IntentFilter filter2 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectivityChangeReceiver, filter2);
		// XMPP推送: 网络变化、开机(BootReceiver)与打开推送时启动推送服务
		IntentFilter filter3 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		filter3.addAction(getPackageName() + ".PushReceiver");
		filter3.addAction(BroadcastReceiverCustom.COM_MAXT_BROADCAST_ACTION);
		// BroadcastReceiverCustom also gets connectivity changes, along with the package-specific
		// push action and its own custom action.
		registerReceiver(new BroadcastReceiverCustom(), filter3);
		
        // Activities are created only after the application's onCreate returns, so the queue
        // exists before any activity can call addActivity.
        mActivityQueue = new LinkedBlockingQueue<Activity>();

	}
	
	public static MaxTApplication getInstance() {
		return instance;
	}
	
	public void startDownload(String url,String description) {
		Uri srcUri = Uri.parse(Encoder.encode(url));
		DownloadManager.Request request = new DownloadManager.Request(srcUri);
		request.setDestinationInExternalPublicDir(MaxTFileDirectory.getDownloadDirectory().getAbsolutePath(), "/");
		request.setDescription(description);
		try {
			// A SecurityException from enqueue becomes a toast saying there is no SD card, and the
			// download is dropped.
			mDownloadManager.enqueue(request);
		} catch (SecurityException e) {
			ToastUtil.showShortTimeMsg("对不起,你没有SDCard,无法下载.");
		}
	}
    
	private void startDownloadService() {
    	Intent intent = new Intent();
    	intent.setClass(this, DownloadService.class);
		startService(intent);
    }
    
	public SharedPreferences getSettingSharedPreferences() {
	        return getSharedPreferences("setting", MODE_PRIVATE);
	    }
	 
	 /**
	     * 检查是否是升级后的第一次启动
	     */
	    public boolean isUpdate() {
	        boolean isUpdate = false;
	        // Compares the installed versionCode with the one saved under version_code, which
	        // defaults to 111, and saves the installed code when it is higher. For example, saved
	        // 111 and installed 120 gives true and stores 120; the next call compares 120 with 120
	        // and gives false. If the package lookup fails, verCode stays 0 and the result is
	        // false. The local variable shadows the public isUpdate field, which this method
	        // leaves unchanged.
	        int verCodeFromSP = getSettingSharedPreferences().getInt("version_code", 111);
	        int verCode = 0;
			try {
				verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (verCode > verCodeFromSP) {
	            isUpdate = true;
			}
			if (isUpdate) {
				getSettingSharedPreferences().edit().putInt("version_code", verCode).commit();
			}
            
	        return isUpdate;
	    }
	    
    
	public ImageWorker getImageWorker(){
		if(mImageWorker != null ) {
			return mImageWorker ;
		} else {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("thumbs");
			// 内存缓存占应用内存上限的三分之一
			cacheParams.memCacheSize = 1024 * 1024 *  Utils.getMemoryClass(MaxTApplication.this)/3;
			mImageWorker = new ImageFetcher(this, 320, 480);
			mImageWorker.setImageCache(ImageCache.findOrCreateCache(this, cacheParams));
			return mImageWorker;
		}
	}
    public String getUserIdentity() {
    	TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		/*
		 * 依次尝试SIM卡序列号、用户标识(IMSI)、设备标识(IMEI)
		 */
    	 String imeiStr = "";
    	// Tries the SIM serial, then the subscriber id, then the device id, and returns the first
    	// non-null one, or an empty string when all three are null.
    	if (telManager.getSimSerialNumber() != null) {
			imeiStr = telManager.getSimSerialNumber();
			L.i(L.makeLogTag(this.getClass()), "手机SIM卡的序列号:"
					+ imeiStr);
		} else if (telManager.getSubscriberId() != null) {
			imeiStr = telManager.getSubscriberId();
			L.i(L.makeLogTag(this.getClass()), "" + imeiStr);
		} else if (telManager.getDeviceId() != null) {
			imeiStr = telManager.getDeviceId();
			L.i(L.makeLogTag(this.getClass()), "" + imeiStr);
		}
		return imeiStr;
    }
    
    private DownloadManager mDownloadManager;
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {//点击通知时
                DownloadManagerActivity.launch(context);
            } else if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {//下载完成
            	// A notification click opens the download list. A completion looks up the finished
            	// download by its id extra, which defaults to -1 when absent.
            	long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            	SimpleDownloadInfo simpleDownloadInfo = mDownloadManager.querySimpleDownloadInfoById(id);
            	L.i(TAG, "finish download info->"+simpleDownloadInfo);
                // When the lookup returns nothing, no toast is shown and no install starts.
                if(simpleDownloadInfo != null){
                	//下载完成时
                    ToastUtil.showShortTimeMsg(String.format("", simpleDownloadInfo.mDescription,MimeTypeMap.getSingleton().getExtensionFromMimeType(simpleDownloadInfo.mMediaType)));
                	// Only APK downloads are opened, through ACTION_VIEW on the stored local URI
                	// with its MIME type. FLAG_ACTIVITY_NEW_TASK is required because startActivity
                	// is called from the application context rather than from an activity.
                	if("application/vnd.android.package-archive".equals(simpleDownloadInfo.mMediaType)){//下载完成的是apk时打开安装
                		Intent installIntent = new Intent(Intent.ACTION_VIEW);
                		installIntent.setDataAndType(Uri.parse(simpleDownloadInfo.mLocalUri), simpleDownloadInfo.mMediaType);
                		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		startActivity(installIntent);
                	}
                }
            }
        }
    };

    BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// JsonFetcher.isOfflined is refreshed on every connectivity broadcast and is true
    		// exactly when no active network is reported.
    		if (NetworkUtil.getActiveNetworkInfo(context) == null) {
    			JsonFetcher.isOfflined = true;
    		} else {
    			JsonFetcher.isOfflined = false;
    		}
    		// Whenever NetworkUtil does not report Wi-Fi in use, OfflineService is stopped.
    		if(!NetworkUtil.isUsingWIFI(context) ){
    			Intent i = new Intent(context,OfflineService.class);
    			stopService(i);
    		}
    	}
    };
    
    @Override
    public void onTerminate() {
    	unregisterReceiver(mReceiver);
    	unregisterReceiver(mConnectivityChangeReceiver);
    	super.onTerminate();
    }
    
    /**
     * Synchronized on the application object, like getCacheDataFromDB, so a save and a read
     * through these two methods never overlap. A null offline is only logged.
     */
    public synchronized void cacheData2DB(Offline offline) {
    	L.d(TAG, "Cache Data to DB");
    	if (offline == null) {
			L.w(TAG, "cacheData2DB =>> offline is null.");
		} else {
			OfflineDBHelper.getInstance().saveOffline2DB(offline);
		}
    }
    
    /**
     * Reads through JsonFetcher.getOfflineObject, keyed by the same string used as the Offline key
     * when saving.
     */
    public synchronized Object getCacheDataFromDB(String signature) {
    	L.d(TAG, "Get Data From DB.");
    	return JsonFetcher.getOfflineObject(signature);
    }
    
    private void initSettings() {
    	try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), 
					PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    public LoginResult userLogin(Map<String, String> params) {
    	return JsonFetcher.userLogin(params);
    }
    
    /**
     * Network first: a non-null result is saved under the start-page URL. On null, the stored copy
     * under that same key is returned instead, and it may itself be null.
     */
    public HotsAndHomePage prepareData() {    	
    	HotsAndHomePage hotsAndHomePage = JsonFetcher.prepareData(PhoneInfo.buildStartPageParams(this)); 
    	if (hotsAndHomePage != null) {
    		cacheData2DB(new Offline("http://wap.news.example/app/index/in.do", hotsAndHomePage));
    	} else {
    		hotsAndHomePage = (HotsAndHomePage) getCacheDataFromDB("http://wap.news.example/app/index/in.do");
    	}
    	return hotsAndHomePage;
    }
    
    public ModuleNew loadModuleNew(String url) {
    	return JsonFetcher.fetcherNewsItem(url);
    }
    
    /**
     * Cache first, the reverse of prepareData: a stored copy is returned without a request. The
     * network is asked only on a miss, and a non-null result is then saved. The signature serves
     * as both the cache key and the request URL.
     */
    public ModuleNew loadNewsItem(String signature) {
    	ModuleNew mc = (ModuleNew) getCacheDataFromDB(signature);
    	if (mc == null) {
    		mc = loadModuleNew(signature);
    		if (mc != null) {
    			cacheData2DB(new Offline(signature, mc));
    		}
    	}
    	return mc;
    }
    
    /**
     * Always asks the network. A non-null result is saved under the signature; on null, nothing is
     * saved and null is returned.
     */
    public ModuleNew reloadNewsItem(String signature) {
    	ModuleNew mc = loadModuleNew(signature);
    	if (mc != null) {
			cacheData2DB(new Offline(signature, mc));
		}
    	return mc;
    }
    
    public CommentInfo getComments(String url) {
    	return JsonFetcher.fetcherCommentInfo(url);
    }
    
    public void addActivity(Activity a) {
		mActivityQueue.add(a);
	}
    
    public void removeActivity(Activity a) {
    	if (mActivityQueue.contains(a)) {
			mActivityQueue.remove(a);
		}
	}
    
    /**
     * Calls finish on every queued activity, then waits 1000 ms on a Timer thread before setting
     * isExit and killing the process. The LinkedBlockingQueue iterator is weakly consistent, so
     * removals made during the loop do not throw.
     */
    public void exitSystem() {
    	L.d(TAG, "System shuting down.");
    	if (mActivityQueue != null) {
    		for (Activity a : mActivityQueue) {
				a.finish();
			}
    	}
    	Timer timer = new Timer();
        timer.schedule(new TimerTask() { 
            @Override
            public void run() {
                isExit = true;
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 1000);
    }
}
