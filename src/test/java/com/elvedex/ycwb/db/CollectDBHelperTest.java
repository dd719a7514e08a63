package com.elvedex.ycwb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.db.helper.CollectDBHelper;
import com.elvedex.ycwb.io.model.Collect;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks that collecting is keyed on title: a second insert with the same title is refused with a
 * toast and adds no row, a stored relative address comes back with the full host, and delete by
 * title removes the row.
 */
public class CollectDBHelperTest extends ServerTestBase {

	private static Collect collect(String title) {
		Collect c = new Collect();
		c.title = title;
		c.url = "/portal/news/content.do?channelid=1&contentid=1001";
		c.type = "0";
		c.time = 1L;
		return c;
	}

	@Test
	public void insertDedupesOnTitleAndDeleteRemoves() {
		CollectDBHelper helper = CollectDBHelper.instance(MaxTApplication.getInstance());
		helper.insertCollect(collect("管廊完工"));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		helper.insertCollect(collect("管廊完工"));
		assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());

		assertEquals(1, helper.findAll().size());
		// The collect was inserted with a relative address, so this shows it was expanded to the
		// full host.
		assertTrue(helper.findAll().get(0).url.startsWith("http://wap.news.example/"));
		assertTrue(helper.delete("管廊完工"));
		assertEquals(0, helper.findAll().size());
	}
}
