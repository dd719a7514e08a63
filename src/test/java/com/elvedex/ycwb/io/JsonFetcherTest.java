package com.elvedex.ycwb.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvedex.ycwb.ServerTestBase;
import com.elvedex.ycwb.io.model.n.ModuleNew;
import com.elvedex.ycwb.io.model.n.MoreNewsInfo;
import com.elvedex.ycwb.io.model.n.NewsBody;

import org.junit.Test;

/**
 * Fetches a channel list, its follow-up page and the first article from the local server, and
 * checks that failed fetches come back as null.
 */
public class JsonFetcherTest extends ServerTestBase {

	private static final String LIST = "http://wap.news.example/portal/news/list.do?channel=1";

	@Test
	public void listPagesAndArticleBodyComeFromTheServer() {
		ModuleNew list = JsonFetcher.fetcherNewsItem(LIST);
		assertEquals(10, list.list.size());
		assertTrue(list.more.flag);

		MoreNewsInfo more = JsonFetcher.fetcherMoreNewsInfo(list.more.url);
		assertEquals(2, more.list.size());
		assertFalse(more.more.flag);

		NewsBody body = JsonFetcher.fetcherNewsContent(list.list.get(0).url);
		assertTrue(body.flag);
		assertEquals(list.list.get(0).title, body.content.title);
	}

	@Test
	public void failedFetchGivesNull() {
		assertNull(JsonFetcher.fetcherNewsItem("http://wap.news.example/portal/news/list.do?channel=999"));
		// Stopping the server makes the next request fail at connection rather than get a server
		// reply.
		server.stop();
		try {
			assertNull(JsonFetcher.fetcherNewsContent("http://wap.news.example/portal/news/content.do?contentid=1001"));
		} finally {
			try {
				// startServer picks a new port and points the proxy at it, and the finally block
				// does this for later tests even when the assert fails.
				startServer();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}
}
