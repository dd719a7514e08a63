/*
 * Gives every test class one NewsServer on a free port and routes the JVM's plain-http requests
 * through it as a proxy. Before each test, static singletons are reset by reflection. waitFor
 * steps the Robolectric main looper until asynchronous work has posted its result.
 */
package com.elvedex.ycwb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Starts the news server stand-in for a test class and points the JVM's HTTP proxy at it, as the
 * README's start does, so the app's hard-coded hosts reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected static NewsServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and server.port() reports the one chosen.
		server = NewsServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Only plain http URLs use these properties; https requests would not go through this
		// proxy.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The app keeps singletons in static fields; each test gets a new application, so drop them. */
	@Before
	public void resetSingletons() throws Exception {
		clear("com.elvedex.ycwb.db.helper.OfflineDBHelper", "mOfflineDBHelper");
		clear("com.elvedex.ycwb.db.helper.CollectDBHelper", "mCollectDBHelper");
		// the home page of an earlier test: "channels changed"
		set("com.elvedex.ycwb.ui.fragment.ContentHomePageFragment", "isRefresh", false);
	}

	private static void clear(String className, String field) throws Exception {
		set(className, field, null);
	}

	private static void set(String className, String field, Object value) throws Exception {
		Field f = Class.forName(className).getDeclaredField(field);
		f.setAccessible(true);
		// A null receiver works because the fields are static; false is boxed and then unboxed
		// into a boolean field.
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (background tasks post their results there). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 15 seconds from now; each round idles the looper and sleeps 20 ms, so there
		// are at most about 750 rounds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle after the condition holds runs work posted in that same step, and it makes
		// waitFor(() -> true) a plain looper flush.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
