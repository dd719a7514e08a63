package com.elvedex.ycwb.updater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.ui.DownloadManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** O1: the update check that asks app/indexupdate.do, in the mode set on the task. */
public class UpdateCheckTest extends ServerTestBase {

	@Test
	public void anEqualVersionIsTheLatestAndANewerOneIsOfferedInTheModeSet() throws Exception {
		Application app = MaxTApplication.getInstance();
		DownloadManagerActivity activity = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		new VersionCheckTask(activity).start();
		waitFor(() -> "当前版本已经是最新版本.".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		while (shadowOf(app).getNextStartedService() != null) {
			// 启动时的下载服务
		}
		VersionCheckTask task = new VersionCheckTask(activity);
		task.setMode(VersionCheckTask.MODE.prompt);
		task.start();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), request.getComponent().getClassName());
		assertEquals("http://wap.news.example/file/update.apk",
				((VersionCheckStrategy) request.getParcelableExtra(UpdateRequest.EXTRA_VCS)).getUpdateURL());
	}
}
