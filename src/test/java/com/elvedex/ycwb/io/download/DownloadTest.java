package com.elvedex.ycwb.io.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

/**
 * Runs a whole update download under Robolectric. It checks the application's start request for
 * DownloadService, runs that service, and checks the apk written to disk, its record in the
 * download table and the installer opened on completion.
 */
public class DownloadTest extends ServerTestBase {

	@Test
	public void enqueuedApkIsWrittenAnnouncedAndOpened() throws Exception {
		final Application app = MaxTApplication.getInstance();
		// The application asks for DownloadService at start-up, and this is checked before the
		// test builds the service itself.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		try {
			MaxTApplication.getInstance().startDownload("http://wap.news.example/file/update.apk", "新版本");
			// the completion broadcast reaches MaxTApplication, which opens the installer
			waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
			long id = -1;
			for (Intent i : shadowOf(app).getBroadcastIntents()) {
				// Keeps the id from the last broadcast that carries one; -1 remains if none does.
				id = i.getLongExtra("extra_download_id", id);
			}
			SimpleDownloadInfo info = new DownloadManager(app.getContentResolver(), app.getPackageName())
					.querySimpleDownloadInfoById(id);
			assertEquals(android.app.DownloadManager.STATUS_SUCCESSFUL, info.mStatus);
			assertEquals("新版本", info.mDescription);
			byte[] served = Files.readAllBytes(new File("stubs/newsserver/data/file/update.apk").toPath());
			assertArrayEquals(served, Files.readAllBytes(new File(Uri.parse(info.mLocalUri).getPath()).toPath()));

			Intent install = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			// Destroyed even when an assertion fails.
			service.destroy();
		}
	}
}
