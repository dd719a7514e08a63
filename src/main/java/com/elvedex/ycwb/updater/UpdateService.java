/*
 * Picks the stage from the URL extra. Without it, the service runs the version check and the
 * optional confirmation; with it, only the download. Any exception is logged and ends the command
 * quietly.
 */
package com.elvedex.ycwb.updater;

import android.app.PendingIntent;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.elvedex.ycwb.debug.L;

/**
 * Works on an UpdateRequest's command: checks the version, asks for
 * confirmation, then downloads. A confirmation that cannot answer at
 * once (a notification) gets a PendingIntent which sends the same
 * command, now holding the update URL, back here through WakefulReceiver.
 */
public class UpdateService extends WakefulIntentService {
  private static final String TAG = "UpdateService";

  public UpdateService() {
    super("UpdateService");
  }

  @Override
  protected void doWakefulWork(Intent cmd) {
    try {
      if (cmd.getStringExtra(UpdateRequest.EXTRA_UPDATE_URL) == null) {
        VersionCheckStrategy vcs = cmd.getParcelableExtra(UpdateRequest.EXTRA_VCS);
        if (!vcs.isUpdate()) {
          return;
        }
        // Stored before the PendingIntent is built, because the command is captured into that
        // intent at that point.
        cmd.putExtra(UpdateRequest.EXTRA_UPDATE_URL, vcs.getUpdateURL());
        ConfirmationStrategy confirm = cmd.getParcelableExtra(UpdateRequest.EXTRA_CONFIRM_DOWNLOAD);
        // With no confirmation strategy the download starts at once; a strategy answering true
        // also continues now.
        if (confirm != null && !confirm.confirm(this, buildPendingIntent(cmd))) {
          return;
        }
      }
      DownloadStrategy ds = cmd.getParcelableExtra(UpdateRequest.EXTRA_DS);
      ds.downloadAPK(this, cmd.getStringExtra(UpdateRequest.EXTRA_UPDATE_URL));
    } catch (Exception e) {
      L.e(TAG, "update failed", e);
    }
  }

  private PendingIntent buildPendingIntent(Intent cmd) {
    Intent i = new Intent(this, WakefulReceiver.class);
    i.putExtra(UpdateRequest.EXTRA_COMMAND, cmd);
    // Request code 0 with FLAG_UPDATE_CURRENT means a newer pending command replaces the extras of
    // an older one. FLAG_IMMUTABLE stops the sender from changing them.
    return PendingIntent.getBroadcast(this, 0, i,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
