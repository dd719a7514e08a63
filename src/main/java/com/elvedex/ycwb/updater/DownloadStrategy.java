package com.elvedex.ycwb.updater;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

/**
 * Abstract definition of customizable way to download
 * new APK file.
 */
public interface DownloadStrategy extends Parcelable {

  /**
   * Called when the SDK wants to download the new APK
   * from a developer's web site.
   *
   * @param ctxt application context
   * @param apkURL APK download URL
   * @return
   *         The new APK file URI 
   * @throws Exception
   */
  public Uri downloadAPK(Context ctxt, String apkURL) throws Exception;
}
