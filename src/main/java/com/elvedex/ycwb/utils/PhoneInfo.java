package com.elvedex.ycwb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class PhoneInfo {

	/** 设备的唯一标识,用作推送的别名和登录的用户名 */
	public static String getUserName(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : Build.MODEL;
	}

	/** 启动页(首页数据、登录)的请求参数:用户名、平台、版本号、屏幕尺寸 */
	public static Map<String, String> buildStartPageParams(Context context) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", getUserName(context));
		params.put("platform", "android");
		params.put("model", Build.MODEL);
		params.put("screenWidth", String.valueOf(context.getResources().getDisplayMetrics().widthPixels));
		params.put("screenHeight", String.valueOf(context.getResources().getDisplayMetrics().heightPixels));
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			params.put("versionCode", String.valueOf(info.versionCode));
			params.put("version", info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return params;
	}
}
