package com.elvedex.ycwb.io.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elvedex.ycwb.MaxTApplication;
import com.elvedex.ycwb.ServerTestBase;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Checks that downloadBitmap writes the exact served bytes to a cached file and returns that file
 * again without a new request. It also checks that a reply which stops mid-body gives null and
 * leaves no file that later calls would reuse.
 */
public class ImageFetcherTest extends ServerTestBase {

	@Test
	public void downloadStoresThePictureInTheDiskCacheAndReusesIt() throws Exception {
		String url = "http://wap.news.example/pic/n01.png";
		File file = ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), url);
		byte[] served = Files.readAllBytes(new File("stubs/newsserver/data/pic/n01.png").toPath());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));

		// Counting requests before the second call proves the cache answered it.
		int requests = server.requests().size();
		assertEquals(file, ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), url));
		assertEquals(requests, server.requests().size());
	}

	@Test
	public void aServerStallingInThePictureEndsTheDownloadAndCachesNothing() throws Exception {
		String url = "http://wap.news.example/pic/n01.png";
		CountDownLatch done = new CountDownLatch(1);
		try (ServerSocket stalling = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = stalling.accept()) {
					// Promises 100 body bytes but sends only 5 and then blocks, so the client's
					// read stalls instead of failing.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n12345".getBytes());
					done.await();
				} catch (Exception e) {
					// 测试结束
				}
			}).start();
			// Sends the download through the stalling socket instead of the server.
			System.setProperty("http.proxyPort", String.valueOf(stalling.getLocalPort()));
			try {
				Future<File> download = Executors.newSingleThreadExecutor().submit(
						() -> ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), url));
				// The 45 second bound turns a hung download into a failed assertion instead of a
				// stuck test.
				assertNull(download.get(45, TimeUnit.SECONDS));
			} finally {
				// Releasing the latch lets the socket thread finish, and the proxy goes back to
				// the server.
				done.countDown();
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}
		}
		// Matching bytes here show that the 5 partial bytes were not kept as the cached picture.
		File file = ImageFetcher.downloadBitmap(MaxTApplication.getInstance(), url);
		assertArrayEquals(Files.readAllBytes(new File("stubs/newsserver/data/pic/n01.png").toPath()), Files.readAllBytes(file.toPath()));
	}
}
