/*
 * Builds the parameter maps sent with the app's requests and reports a few device facts.
 * buildIndexParams makes the base map of username, platform, model and version.
 * buildStartPageParams and getUserInfoParams each start from a fresh base map and add their own
 * keys, so every request carries the same identity fields. isRunning checks the running tasks for
 * an activity class.
 */
package com.elvedex.ycwb.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.elvedex.ycwb.ui.HomePageActivity;

import java.util.HashMap;
import java.util.Map;

public class PhoneInfo {

	/** 设备的唯一标识,用作推送的别名和登录的用户名 */
	public static String getUserName(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Falls back to the device model when the secure setting has no ID, so the name is then
		// shared by every device of that model.
		return id != null ? id : Build.MODEL;
	}

	/** 首页、检查更新的请求参数:用户名、平台、机型、版本 */
	public static Map<String, String> buildIndexParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", getUserName(context));
		params.put("platform", "android");
		params.put("model", Build.MODEL);
		// If the package lookup fails, the map is returned without versionCode and version rather
		// than failing the whole request.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			params.put("versionCode", String.valueOf(info.versionCode));
			params.put("version", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}

	/** 启动页(首页数据、登录)的请求参数:另加屏幕尺寸 */
	public static Map<String, String> buildStartPageParams(Context context) {
		Map<String, String> params = buildIndexParams(context);
		params.put("screenWidth", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
		params.put("screenHeight", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
		return params;
	}

	/** 用户相关请求的参数:另加登录后的用户ID */
	public static Map<String, String> getUserInfoParams(Context context) {
		Map<String, String> params = buildIndexParams(context);
		// -1 marks a user who has not logged in, and then userid is left out of the map.
		if (HomePageActivity.userid != -1) {
			params.put("userid", String.valueOf(HomePageActivity.userid));
		}
		return params;
	}

	/** 指定的Activity是否在运行的任务中 */
	@SuppressWarnings("deprecation")
	public static boolean isRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 tasks are inspected. A class counts as running when it is either the
		// root or the top activity of a task.
		for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(100)) {
			if (className.equals(task.baseActivity.getClassName()) || className.equals(task.topActivity.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
