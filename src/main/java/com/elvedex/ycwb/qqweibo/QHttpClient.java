package com.elvedex.ycwb.qqweibo;

import com.elvedex.ycwb.net.HttpFetcher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 腾讯微博接口的 HTTP 访问(HttpURLConnection,走 JVM 的代理设置)
 */
public class QHttpClient {

	private static final String BOUNDARY = "----qweibo" + System.currentTimeMillis();

	private static Map<String, String> toMap(List<NameValuePair> params) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (NameValuePair p : params) {
			map.put(p.getName(), p.getValue());
		}
		return map;
	}

	public String httpGet(String url, List<NameValuePair> params) {
		return HttpFetcher.executeGet(url, toMap(params));
	}

	public String httpPost(String url, List<NameValuePair> params) {
		return HttpFetcher.executePost(url, toMap(params));
	}

	/** multipart/form-data:普通参数与文件(参数值为文件路径) */
	public String httpPostWithFile(String url, List<NameValuePair> params, List<NameValuePair> files) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			for (NameValuePair p : params) {
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n"
						+ p.getValue() + "\r\n").getBytes("UTF-8"));
			}
			for (NameValuePair f : files) {
				File file = new File(f.getValue());
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getName() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** 每个请求各自连接,没有要关闭的连接池 */
	public void shutdownConnection() {
	}
}
