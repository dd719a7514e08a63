/*
 * Tests the tip-off form end to end against the test server: pictures picked from a fake media
 * store, a camera photo, uploading, and sending. Pictures feeds the gallery query from a static
 * list of JPEG files that addPicture writes, and mediaStore clears it before each test.
 * uploadAllPictures drives the form through the picker and the upload progress dialog; the tests
 * then read the server's stored tip-offs, the thumbnails and the toasts. The last test repeats the
 * camera path across two activity recreations.
 */
package com.elvedex.ycwb.ui;

import static com.elvedex.ycwb.ui.HomePageTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.R;
import com.elvedex.ycwb.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import newsserver.MoreEndpoints;

/** O4: a tip-off with pictures picked on the phone, uploaded, then sent with their URLs. */
public class BaoliaoTest extends ServerTestBase {

	/** The phone's media store of pictures: the files added to it, as the gallery query reads them. */
	public static class Pictures extends ContentProvider {
		/**
		 * Shared by every test because it is static; mediaStore clears it, and addPicture appends
		 * one absolute path per picture.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Rows come out newest first, each with a 1-based id, so for paths [a, b] the cursor
			// holds (2, b) then (1, a); the projection must name exactly two columns, id then
			// path, or addRow fails.
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = paths.size() - 1; i >= 0; i--) {
				c.addRow(new Object[] {i + 1, paths.get(i)});
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		Pictures.paths.clear();
		// Registers the provider under the "media" authority that MediaStore content URIs use, so
		// the app's gallery query reaches it.
		Robolectric.buildContentProvider(Pictures.class).create("media");
	}

	/** A camera-like JPEG in the media store; noise makes it large even at low quality. */
	static void addPicture(String name, int size, boolean noise) throws Exception {
		int[] px = new int[size * size];
		// Seeded with the size, so a picture of a given size has the same pixels in every run.
		Random r = new Random(size);
		for (int i = 0; i < px.length; i++) {
			// Noise gives each pixel a random RGB with full alpha; otherwise a row repeats a small
			// ramp (0xff336699 + column), which compresses well.
			px[i] = noise ? 0xff000000 | r.nextInt(0xffffff) : 0xff336699 + i % size;
		}
		File f = new File(MaxTApplication.getInstance().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 100 keeps noisy pixels costly, so the 1500-pixel noisy picture stays large.
			Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		Pictures.paths.add(f.getAbsolutePath());
	}

	static SubContentActivity form(String name, String title, String content) {
		// Opens the screen that MoreTest.sub(201) gives and fills its name, title and content
		// fields.
		SubContentActivity form = MoreTest.sub(201);
		((EditText) form.findViewById(R.id.et_baoliao_name)).setText(name);
		((EditText) form.findViewById(R.id.et_baoliao_title)).setText(title);
		((EditText) form.findViewById(R.id.et_baoliao_content)).setText(content);
		return form;
	}

	/** Upload photos → all pictures → check each → upload; returns the progress dialog's last texts after "确定". */
	static List<String> uploadAllPictures(SubContentActivity form) throws Exception {
		form.findViewById(R.id.btn_baoliao_upload_photos).performClick();
		// The always-true wait only pauses so the choice dialog opened by the click exists before
		// it is fetched.
		waitFor(() -> true);
		// Item 2 of the choice dialog starts the picker activity for a result; item 0 starts the
		// camera (the rotation test checks this).
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		// The picker gets the same intent the form started, as it would if the system had launched
		// it.
		UploadPictureActivity picker = Robolectric.buildActivity(UploadPictureActivity.class, pick).setup().get();
		Gallery gallery = (Gallery) picker.findViewById(R.id.gallery_baoliao_pics);
		// One gallery child per media-store path shows that the query's rows have all been laid
		// out, so each can be checked.
		waitFor(() -> gallery.getChildCount() == Pictures.paths.size());
		for (int i = 0; i < gallery.getChildCount(); i++) {
			((CheckBox) gallery.getChildAt(i).findViewById(R.id.iv_baoliao_chk)).performClick();
		}
		picker.findViewById(R.id.btn_baoliao_ok).performClick();
		// The positive button reads 确定 once the upload has finished.
		waitFor(() -> "确定".equals(progress().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		// Texts are read before the button is clicked, while the dialog is still showing.
		List<String> shown = texts(progress().getWindow().getDecorView());
		progress().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric does not pass the picker's result back by itself, so it is handed to the
		// form under the original request intent.
		shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitFor(() -> true);
		return shown;
	}

	static AlertDialog progress() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aTipOffWithTwoPicturesThenACameraPhotoReachesTheServer() throws Exception {
		addPicture("a.jpg", 96, false);
		addPicture("b.jpg", 64, false);
		SubContentActivity form = form("老王", "路口积水", "中山路口积水半米深");
		// 96 and 64 pixels are small enough to be accepted.
		assertTrue(uploadAllPictures(form).contains("全部上传成功!"));

		// 再拍一张照片,确认后上传:接在前两张之后
		form.findViewById(R.id.btn_baoliao_upload_photos).performClick();
		waitFor(() -> true);
		// Item 0 is the camera choice; the result carries a bitmap under "data", the extra a
		// capture intent returns when no output file is given.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		waitFor(() -> true);
		// Confirms the camera photo; only after this does the upload start and the progress dialog
		// appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "确定".equals(progress().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		progress().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Two picked pictures plus the camera photo.
		assertEquals(3, ((ViewGroup) form.findViewById(R.id.layout_baoliao_thumbnail)).getChildCount());

		for (int i = 0; i < 3; i++) {
			((EditText) form.findViewById(i)).setText("第" + (i + 1) + "张");
		}
		form.findViewById(R.id.btn_baoliao_ok).performClick();
		waitFor(form::isFinishing);

		List<Map<String, Object>> tipOffs = MoreEndpoints.of(server).tipOffs();
		// The newest tip-off is the one this test sent.
		Map<String, Object> t = tipOffs.get(tipOffs.size() - 1);
		assertEquals("路口积水", t.get("title"));
		assertEquals("中山路口积水半米深", t.get("content"));
		List<?> files = (List<?>) t.get("files");
		assertEquals(3, files.size());
		for (int i = 0; i < 3; i++) {
			Map<?, ?> file = (Map<?, ?>) files.get(i);
			assertEquals("第" + (i + 1) + "张", file.get("intro"));
			byte[] stored = MoreEndpoints.of(server).picture((String) file.get("url"));
			// Every stored file must be a JPEG: its start marker is 0xFF 0xD8, so the second byte
			// is 0xD8.
			assertEquals(0xd8, stored[1] & 0xff);
		}
	}

	@Test
	public void aPictureTheServerRefusesIsReportedAndLeftOutAndEmptyFieldsAreRefused() throws Exception {
		addPicture("small.jpg", 64, false);
		addPicture("huge.jpg", 1500, true);
		SubContentActivity form = form("老王", "", "内容");
		// Sent before any upload, the empty title is refused with a toast.
		form.findViewById(R.id.btn_baoliao_ok).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		assertTrue(uploadAllPictures(form).contains("部分图片被服务器拒绝,上传失败!"));
		// Only the 64-pixel picture gets a thumbnail; the refused 1500-pixel noisy one is left
		// out.
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.layout_baoliao_thumbnail)).getChildCount());
	}

	@Test
	public void theWayToPickAndTheCameraConfirmationStillWorkAfterARotation() throws Exception {
		// A controller rather than MoreTest.sub, because recreate needs it.
		ActivityController<SubContentActivity> c = Robolectric.buildActivity(SubContentActivity.class,
				SubContentActivity.buildIntent(MaxTApplication.getInstance(), "", 201, null)).setup();
		c.get().findViewById(R.id.btn_baoliao_upload_photos).performClick();
		waitFor(() -> true);
		// Rotation while the choice dialog is open; the dialog must still answer afterwards.
		c.recreate();
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
		waitFor(() -> true);
		// The second recreation happens while the camera confirmation is pending.
		c.recreate();
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "确定".equals(progress().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()));
		progress().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One thumbnail, so the photo went through the confirmation and the upload after both
		// recreations.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.layout_baoliao_thumbnail)).getChildCount());
	}
}
