package com.elvedex.ycwb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.OfflineDBHelper;
import com.elvedex.ycwb.io.JsonFetcher;
import com.elvedex.ycwb.io.model.Offline;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Exercises the offline cache table. A second save for the same key replaces the content but keeps
 * the first createDate. One thread listing rows while another saves must neither throw nor lose
 * rows.
 */
public class OfflineDBHelperTest extends ServerTestBase {

	@Test
	public void saveKeepsCreateDateAndFindReturnsTheLatestObject() throws Exception {
		OfflineDBHelper helper = OfflineDBHelper.getInstance();
		assertNull(JsonFetcher.getOfflineObject("u"));
		helper.saveOffline2DB(new Offline("u", new ArrayList<String>(Arrays.asList("一"))));
		long created = helper.find("u").createDate;
		// Sleeping 5 ms makes a reset createDate differ from the first one, so the equality below
		// means something.
		Thread.sleep(5);
		helper.saveOffline2DB(new Offline("u", new ArrayList<String>(Arrays.asList("二"))));

		Offline row = helper.find("u");
		assertEquals(created, row.createDate);
		assertEquals(Arrays.asList("二"), JsonFetcher.getOfflineObject("u"));
		assertEquals(1, helper.findAll().size());
	}

	@Test
	public void aListWhileAnotherThreadSavesLeavesBothWorking() throws Exception {
		OfflineDBHelper helper = OfflineDBHelper.getInstance();
		// An exception on the saver thread does not fail the test by itself, so it is captured
		// here and asserted after the thread ends.
		AtomicReference<Throwable> failed = new AtomicReference<Throwable>();
		Thread saver = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					helper.saveOffline2DB(new Offline("u" + i, new ArrayList<String>(Arrays.asList("一"))));
				}
			} catch (Throwable e) {
				failed.set(e);
			}
		});
		saver.start();
		// Lists rows in a tight loop for as long as the saver runs; the saver writes 200 distinct
		// keys, u0 to u199, so a final count of 200 means no save was lost.
		while (saver.isAlive()) {
			helper.findAll();
		}
		assertNull(failed.get());
		assertEquals(200, helper.findAll().size());
	}
}
