/*
 * Hands an APK URL to the application's download service and returns a file URI in the download
 * directory, named after the URL's last path segment. The class has no fields, so parceling writes
 * nothing and CREATOR builds a fresh instance.
 */
package com.elvedex.ycwb.updater;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.utils.MaxTFileDirectory;

import java.io.File;

/**
 * The default class which downloads APK
 * through the application's download service.
 *
 * You can download your APK as you like.
 * So you must define your own download strategy.
 */
public class SimpleHttpDownloadStrategy implements DownloadStrategy {

  /**
   * Rebuilds an instance without reading the parcel, which matches writeToParcel writing nothing.
   */
  public static final Parcelable.Creator<SimpleHttpDownloadStrategy> CREATOR = new Parcelable.Creator<SimpleHttpDownloadStrategy>() {

    @Override
    public SimpleHttpDownloadStrategy createFromParcel(Parcel source) {
      return new SimpleHttpDownloadStrategy();
    }

    @Override
    public SimpleHttpDownloadStrategy[] newArray(int size) {
      return new SimpleHttpDownloadStrategy[size];
    }
  };

  /** 
   * Download the APK from a developer's web site.
   *
   * @param ctxt application context
   * @param apkURL APK URL to download
   */
  @Override
  public Uri downloadAPK(Context ctxt, String apkURL) throws Exception {
    MaxTApplication.getInstance().startDownload(apkURL,apkURL.substring(apkURL.lastIndexOf("/") + 1,  apkURL.lastIndexOf(".")));
    // The returned URI is derived from the URL alone, independent of what startDownload does.
    return Uri.fromFile(getDownloadFile(ctxt, apkURL));
  }

  /**
   * APK file would be downloaded into the application's download
   * directory, named after the last path segment of the URL.
   *
   * @param ctxt application context
   * @param apkURL APK URL to download
   * @return
   *         The APK file descriptor
   */
  private static File getDownloadFile(Context ctxt, String apkURL) {
    // Keeps the extension, so the example URL gives new-1.2.apk; a URL with no slash yields the
    // whole string, since lastIndexOf returns -1 and the substring starts at 0.
    String fileName =  apkURL.substring(apkURL.lastIndexOf("/") + 1,  apkURL.length());
    return new File(MaxTFileDirectory.getDownloadDirectory().getAbsolutePath(), fileName);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Nothing is written because the class has no fields.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }
}
