package com.elvedex.ycwb.io.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.ServerTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ImageFetcherTest extends ServerTestBase {

	@Test
	public void downloadStoresThePictureInTheDiskCacheAndReusesIt() throws Exception {
		String url = "http://wap.news.example/pic/n01.png";
		File file = ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), url);
		byte[] served = Files.readAllBytes(new File("stubs/newsserver/data/pic/n01.png").toPath());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));

		int requests = server.requests().size();
		assertEquals(file, ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), url));
		assertEquals(requests, server.requests().size());
	}
}
