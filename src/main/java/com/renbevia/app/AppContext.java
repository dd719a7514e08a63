/*
 * Application subclass that, in onCreate, stores itself as a static instance, starts logging,
 * hands helper loading to TaskExecutor and configures the global image loader. It also holds a
 * process-wide key/value map of business data through static get and put. It keeps a first-start
 * flag in the "setting" shared preferences and an in-memory session token. One shared
 * display-options builder is created lazily, and options built from it become the image loader's
 * defaults.
 */
package com.renbevia.app;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renbevia.app.util.AppLogger;
import com.renbevia.app.util.Constants;
import com.renbevia.app.util.SystemUtils;
import com.renbevia.app.util.task.TaskExecutor;

import java.util.LinkedHashMap;

/**
 * App应用程序总类
 * 
 */
public class AppContext extends Application {
	
	// 保存程序的一些常用数据
	private static LinkedHashMap<String, Object> dataMap 
														= new LinkedHashMap<String, Object>();
	
	// 图片加载全局配置
	private static volatile DisplayImageOptions.Builder displayOptionsBuilder = null;
	
	private static AppContext instance = null;
	
	/**
	 * Empty until setToken is called; it is held only in memory.
	 */
	private String token = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance returns this object from here on; before onCreate runs it
		// returns null.
		instance = this;
		AppLogger.init(Constants.LOG_MODE);
		
		AppLogger.log("The system's screen size is : " + getResources().getString(R.string.screen));
		
		initHelpers();
		
		init();
	}
	
	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 根据key获取值(业务逻辑数据)
	 * @param key(通过哪个key来读取)
	 * @return 返回相应的值
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		// The cast is not checked here, so a wrong expected type fails at the caller with
		// ClassCastException; a missing key yields null.
		return (T) dataMap.get(key);
	}
	
	/**
	 * 保存值(业务逻辑数据)
	 * @param key
	 * @param value
	 * @return 返回该key之前的值
	 */
	@SuppressWarnings("unchecked")
	public static <T> T put(String key, Object value) {
		return (T) dataMap.put(key, value);
	}
	
	//-------------------判断是否是第一次启动start-------------------
	
	/**
	 * 判断程序是否第一次启动的程序中标志
	 */
	public boolean isFirstStart() {
		// Defaults to true while the key has never been written, so a fresh install reports a
		// first start.
		return getSettings().getBoolean("app_firststart", true);
	}
	/**
	 * 程序在第一次启动后:标志的修改
	 */
	public void onAppStart() {
		// The flag is cleared before ActivityWatcher is set up, so isFirstStart returns false from
		// this call on.
		clearFirstStart();
		ActivityWatcher.getInstance().init(this);
	}
	/**
	 * 第一次启动后,在控制变量中标记
	 */
	private void clearFirstStart() {
		// The check avoids writing the preference again on every later start.
		if (isFirstStart()) {
	          getSettings().edit().putBoolean("app_firststart", false).commit();
	      }
	}
	
	protected void init() {
		
		initImageLoader();
	}
	
	/**
	 * 读取并初始化Helpers
	 */
	protected void initHelpers(){
		TaskExecutor.execute(new InitHelpersTask(this));
	}
	
	//-------------------判断是否是第一次启动end-------------------
	
	
	/**
	 * 获取当前SP配置对象
	 */
	@TargetApi(11)
	public SharedPreferences getPreferences(String name) {
		// MODE_MULTI_PROCESS is used only on Honeycomb and later; older systems get mode 0, the
		// private mode.
		return getSharedPreferences(name, SystemUtils.hasHoneycomb() ? Context.MODE_MULTI_PROCESS : 0);
	}
	
	/** 获取配置对象 */
	public SharedPreferences getSettings() {
		return getPreferences("setting");
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	//---------------[配置UIL的Global配置]----------------
	protected void initImageLoader() {
		// The loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). One decoded size per
		// image is kept in memory. The LRU memory cache is capped at 2 * 1024 * 1024 = 2,097,152
		// bytes. Disk files are named by an MD5 hash of the image URI.
		ImageLoaderConfiguration config = 
			new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(getDisplayOptionsBuilder().build())
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			// 内存缓存 2MB
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			// 磁盘缓存 50MB, 最多150个文件
			.diskCacheSize(50 * 1024 * 1024)
			.diskCacheFileCount(150)
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.build();
		
		ImageLoader.getInstance().init(config);
	}
	
	public synchronized static DisplayImageOptions.Builder getDisplayOptionsBuilder() {
		// Synchronized lazy creation gives every caller the same builder, so any setting a caller
		// adds carries into every later build().
		if (displayOptionsBuilder == null) {
			displayOptionsBuilder = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true);
		}
		return displayOptionsBuilder;
	}
	//---------------[配置UIL的Global配置]END----------------
}
