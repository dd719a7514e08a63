package com.elvedex.ycwb.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvedex.ycwb.ServerTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a feedback form through HttpFetcher and reads back what the local server stored.
 */
public class HttpFetcherTest extends ServerTestBase {

	@Test
	public void postSendsFormFieldsAndSkipsNullValues() {
		Map<String, String> params = new HashMap<String, String>();
		// The space and the & must be encoded, or the server would split the value at the & into
		// another field.
		params.put("username", "读者 a&b");
		params.put("content", "字体太小");
		params.put("userid", null);
		String reply = HttpFetcher.executePost("http://wap.newsportal.example/app/userfeedback.do?tstag=t", params);
		assertTrue(reply, reply.contains("\"flag\":true"));
		Map<String, String> stored = server.feedbacks().get(server.feedbacks().size() - 1);
		assertEquals("读者 a&b", stored.get("username"));
		assertEquals("字体太小", stored.get("content"));
		// A null value leaves the field out entirely rather than sending it empty or as "null".
		assertTrue(!stored.containsKey("userid"));
	}
}
