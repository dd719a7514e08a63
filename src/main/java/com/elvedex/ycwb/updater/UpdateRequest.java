/*
 * Collects the update strategies as extras on one Intent aimed at UpdateService and sends it as
 * wakeful work. The command and URL keys are filled in later by the service, not here.
 */
package com.elvedex.ycwb.updater;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * An update request: the strategies travel as extras of the command
 * intent which UpdateService works on (check, confirm, download).
 */
public class UpdateRequest {
  static final String EXTRA_COMMAND = "com.commonsware.cwac.updater.EXTRA_COMMAND";
  static final String EXTRA_VCS = "com.commonsware.cwac.updater.EXTRA_VCS";
  static final String EXTRA_CONFIRM_DOWNLOAD = "com.commonsware.cwac.updater.EXTRA_CONFIRM_DOWNLOAD";
  static final String EXTRA_DS = "com.commonsware.cwac.updater.EXTRA_DS";
  static final String EXTRA_UPDATE_URL = "com.commonsware.cwac.updater.EXTRA_UPDATE_URL";

  public static class Builder {
    private Context ctxt;
    private Intent cmd;

    public Builder(Context ctxt) {
      // Keeps the application context, so the builder does not hold on to an Activity.
      this.ctxt = ctxt.getApplicationContext();
      cmd = new Intent(this.ctxt, UpdateService.class);
    }

    public Builder setVersionCheckStrategy(VersionCheckStrategy strategy) {
      cmd.putExtra(EXTRA_VCS, strategy);
      return this;
    }

    /**
     * Without one, the download starts as soon as a new version is found.
     */
    public Builder setPreDownloadConfirmationStrategy(ConfirmationStrategy strategy) {
      // Each setter overwrites any earlier extra under the same key, so the last call wins.
      cmd.putExtra(EXTRA_CONFIRM_DOWNLOAD, strategy);
      return this;
    }

    public Builder setDownloadStrategy(DownloadStrategy strategy) {
      cmd.putExtra(EXTRA_DS, strategy);
      return this;
    }

    public void execute() {
      // Hands the intent to the wakeful library, which starts UpdateService with a wake lock held.
      WakefulIntentService.sendWakefulWork(ctxt, cmd);
    }
  }
}
