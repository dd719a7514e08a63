/*
 * Static HTTP helpers. Every request goes through open, which passes the URL through
 * UrlManager.buildUrl and Encoder.encode and sets the 20 s connect and 30 s read timeouts. The
 * response then goes through read, which accepts only status 200, collects the body as UTF-8 and
 * always disconnects. executeGet and executePost turn any IOException into null, while upload lets
 * it propagate, and fetcher adds Gson parsing on top of executeGet.
 */
package com.elvedex.ycwb.net;

import com.elvedex.ycwb.debug.L;
import com.elvedex.ycwb.utils.Encoder;
import com.elvedex.ycwb.utils.StreamUtil;
import com.elvedex.ycwb.utils.UrlManager;
import com.google.gson.Gson;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP访问:GET/POST/上传,返回服务器的应答文本,失败时返回null.
 * 用HttpURLConnection,所以JVM的代理设置(http.proxyHost/http.proxyPort)对它有效.
 */
public class HttpFetcher {

	private static final String TAG = "HttpFetcher";
	private static final int CONNECT_TIMEOUT = 20 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	public static String executeGet(String url) {
		try {
			return read(open(url, "GET"));
		} catch (IOException e) {
			L.w(TAG, "executeGet " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * Values are URL-encoded as UTF-8 before being appended, and keys are used as given. For {q="a
	 * b"} the URL gets ?q=a+b, or &q=a+b when it already holds a '?'.
	 */
	public static String executeGet(String url, Map<String, String> params) {
		return executeGet(fillUrlWithParams(url, encodeValues(params)));
	}

	/** 以表单方式提交参数,值为null的参数不提交 */
	public static String executePost(String url, Map<String, String> params) {
		try {
			HttpURLConnection conn = open(url, "POST");
			conn.setDoOutput(true);
			// The body is the same key=value&... string that a GET query would use, with the
			// values encoded.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(query(encodeValues(params)).getBytes("UTF-8"));
			} finally {
				// Closed whether or not the write fails, before the response is read.
				StreamUtil.close(out);
			}
			return read(conn);
		} catch (IOException e) {
			L.w(TAG, "executePost " + url + " failed: " + e);
			return null;
		}
	}

	/** 上传实体,出错时抛出IOException */
	public static String upload(String url, HttpEntity entity) throws IOException {
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		if (entity.getContentType() != null) {
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		}
		// A negative length means unknown, and then no fixed length is set.
		if (entity.getContentLength() >= 0) {
			conn.setFixedLengthStreamingMode((int) entity.getContentLength());
		}
		OutputStream out = conn.getOutputStream();
		try {
			entity.writeTo(out);
		} finally {
			StreamUtil.close(out);
		}
		return read(conn);
	}

	/** GET并用Gson解析成指定类型,失败时返回null */
	public static <T> T fetcher(String url, Class<T> clazz) {
		String json = executeGet(url);
		if (json == null) {
			return null;
		}
		try {
			// Both malformed JSON and a mismatch with clazz surface as Gson runtime exceptions.
			// They are caught together and mapped to null, just like a network failure.
			return new Gson().fromJson(json, clazz);
		} catch (RuntimeException e) {
			L.w(TAG, "parse " + url + " failed: " + e);
			return null;
		}
	}

	/** 把参数拼接到URL后面(参数值按原样拼接) */
	public static String fillUrlWithParams(String url, Map<String, String> params) {
		String query = query(params);
		if (query.length() == 0) {
			return url;
		}
		// Example: url "a?x=1" with {y="2"} gives "a?x=1&y=2", and url "a" gives "a?y=2". A null
		// map, an empty map or one with only null values returns url unchanged.
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	private static String query(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are dropped, so a key with no value never appears as "k=".
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return sb.toString();
	}

	private static Map<String, String> encodeValues(Map<String, String> params) {
		// LinkedHashMap keeps the source map's iteration order. Null values are kept here and
		// dropped later by query.
		Map<String, String> encoded = new java.util.LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				try {
					encoded.put(e.getKey(), e.getValue() == null ? null : URLEncoder.encode(e.getValue(), "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					// Java requires UTF-8 support, so this is not expected to fire.
					throw new IllegalStateException(ex);
				}
			}
		}
		return encoded;
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Encoder.encode(UrlManager.buildUrl(url))).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, even another 2xx, yields null without the body being
			// read.
			if (code != HttpURLConnection.HTTP_OK) {
				L.w(TAG, conn.getURL() + " answered " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				StreamUtil.close(in);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, so each connection serves exactly one request.
			conn.disconnect();
		}
	}
}
