/*
 * Resolves the app's storage folders. Images, videos, skins and downloads go under a root that is
 * a YCWB folder on external storage when it is mounted. The HTML folder goes under the cache
 * directory, and the app skin folder under internal files. Each getter resolves its parent again
 * on every call and creates the subfolder if it is missing.
 */
package com.elvedex.ycwb.utils;

import android.os.Environment;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.io.cache.Utils;

import java.io.File;

public class MaxTFileDirectory {
	private final static String APP_DIR_NAME = "/YCWB";
	private static final String IMAGE_DIR_NAME = "/image";
	private static final String VIDEO_DIR_NAME = "/video";
	private static final String HTML_DIR_NAME = "/html";
	private static final String SKIN_DIR_NAME = "/skin";
	private static final String DOWNLOAD_DIR_NAME = "/download";
	private static File ROOT_DIRECTORY;
	private static File CACHE_DIRECTORY;

	public static File getRootDirectory() {
		// When storage is not mounted, the field keeps whatever an earlier call stored, and it
		// falls back to internal files only if nothing was stored yet.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			ROOT_DIRECTORY = new File(Environment.getExternalStorageDirectory(), APP_DIR_NAME);
			ROOT_DIRECTORY.mkdirs();
		}
		if (ROOT_DIRECTORY == null) {
			ROOT_DIRECTORY = MaxTApplication.getInstance().getFilesDir();
		}
		return ROOT_DIRECTORY;
	}

	public static File getCacheDirectory() {
		// Falls back to the internal cache directory when no external cache directory is returned.
		CACHE_DIRECTORY = Utils.getExternalCacheDir(MaxTApplication.getInstance());
		if (CACHE_DIRECTORY == null)
			CACHE_DIRECTORY = MaxTApplication.getInstance().getCacheDir();
		return CACHE_DIRECTORY;
	}

	public static File getImagesDirectory() {

		return findOrCreateDirectory(getRootDirectory(), IMAGE_DIR_NAME);
	}

	public static File getVideosDirectory() {

		return findOrCreateDirectory(getRootDirectory(), VIDEO_DIR_NAME);
	}

	public static File getHtmlDirectory() {

		return findOrCreateDirectory(getCacheDirectory(), HTML_DIR_NAME);
	}

	public static File getSDCardSkinDirectory() {

		return findOrCreateDirectory(getRootDirectory(), SKIN_DIR_NAME);
	}

	public static File getAppSkinDirectory() {
		// Unlike the other getters, this one does not create the folder.
		return new File(MaxTApplication.getInstance().getFilesDir(), SKIN_DIR_NAME);
	}

	public static File getDownloadDirectory() {

		return findOrCreateDirectory(getRootDirectory(), DOWNLOAD_DIR_NAME);
	}

	private static File findOrCreateDirectory(File root, String name) {
		File f = new File(root, name);

		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}
}
