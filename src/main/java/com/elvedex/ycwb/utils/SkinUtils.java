/*
 * Lists the available skins and locates skin packages in the SD-card skin directory. searchSkin
 * builds the list that getSkinFile and isSkinFileExist later resolve back to files by filename.
 * updateSkinStyleSetting stores the chosen skin's name in the settings.
 */
package com.elvedex.ycwb.utils;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.io.model.Skins;
import com.elvedex.ycwb.io.model.Skins.SkinInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤:默认皮肤加上SD卡皮肤目录下已下载的皮肤包.
 */
public class SkinUtils {
	private static final String DEFAULT_SKIN_NAME = "默认皮肤";

	/**
	 * true:使用程序自带的默认皮肤;false:使用解压到程序皮肤目录的皮肤
	 */
	public static boolean isLocalSkin = true;

	/**
	 * 本地皮肤列表,第一项为默认皮肤,其后是皮肤目录中的皮肤包(.zip).本地皮肤没有url,名称取文件名去掉扩展名.
	 */
	public static List<SkinInfo> searchSkin() {
		List<SkinInfo> skins = new ArrayList<SkinInfo>();
		Skins holder = new Skins();
		// SkinInfo is an inner class of Skins, so one Skins instance serves as the outer object
		// for every entry.
		SkinInfo defaultSkin = holder.new SkinInfo();
		defaultSkin.filename = DEFAULT_SKIN_NAME;
		defaultSkin.skinname = DEFAULT_SKIN_NAME;
		skins.add(defaultSkin);
		// listFiles returns null when the directory is missing or unreadable, and then only the
		// default skin is listed.
		File[] files = MaxTFileDirectory.getSDCardSkinDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				// 只列皮肤包(zip);没有SD卡时已用皮肤解压在同一目录,其文件不是皮肤
				if (!file.isFile() || !file.getName().toLowerCase().endsWith(".zip")) {
					continue;
				}
				SkinInfo info = holder.new SkinInfo();
				info.filename = file.getName();
				int dot = info.filename.lastIndexOf('.');
				// Strips the last extension, so "blue.zip" gives "blue". A name whose only dot is
				// at index 0 is kept whole.
				info.skinname = dot > 0 ? info.filename.substring(0, dot) : info.filename;
				skins.add(info);
			}
		}
		return skins;
	}

	/**
	 * 皮肤包在SD卡皮肤目录中的文件
	 */
	public static File getSkinFile(SkinInfo skinInfo) {
		return new File(MaxTFileDirectory.getSDCardSkinDirectory(), skinInfo.filename);
	}

	public static boolean isSkinFileExist(SkinInfo skinInfo) {
		// An entry with a null filename is reported as missing instead of being resolved to a
		// file.
		return skinInfo.filename != null && getSkinFile(skinInfo).isFile();
	}

	/**
	 * 记下当前皮肤名称(设置项skin_name)
	 */
	public static void updateSkinStyleSetting(SkinInfo skinInfo) {
		// commit writes synchronously. The stored value is the display name, not the file name.
		MaxTApplication.getInstance().getSettingSharedPreferences().edit()
				.putString("skin_name", skinInfo.skinname).commit();
	}
}
