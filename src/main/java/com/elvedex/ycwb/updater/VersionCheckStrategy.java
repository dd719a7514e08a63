package com.elvedex.ycwb.updater;

import android.os.Parcelable;

/**
 * Abstract definition of customizable way to check
 * a new version of apk file.
 */
public interface VersionCheckStrategy extends Parcelable {

  /**
   * Called when the SDK wants to check a new version
   * which should be installed on current handset.
   */
  boolean isUpdate() throws Exception;

  /**
   * Called when the SDK wants to get a download file URL
   */
  String getUpdateURL() throws Exception;
}
