/*
 * Percent-encodes URLs while leaving printable ASCII alone, and produces MD5 hex digests of
 * strings.
 */
package com.elvedex.ycwb.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encoder {

	/**
	 * 把URL中的中文、空格等字符编码成UTF-8的%XX形式,URL本身的结构字符保持不变
	 */
	public static String encode(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII, including % and the URL separators, passes through, so an already
			// encoded URL comes out unchanged.
			if (c > 0x20 && c < 0x7f) {
				sb.append(c);
			} else if (c == ' ') {
				sb.append("%20");
			} else {
				try {
					// Every other char is encoded on its own as UTF-8; for example, é becomes
					// %C3%A9.
					sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/** 字符串的MD5值(32位小写十六进制) */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// String.valueOf turns null into the text null, which is then hashed.
			byte[] bytes = digest.digest(String.valueOf(str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking gives 0..255 per byte, so the 16 digest bytes always make 32 hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
