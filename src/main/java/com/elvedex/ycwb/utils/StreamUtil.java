/*
 * Closes any Closeable, tolerates null, and logs rather than rethrows a failure to close, so it
 * can sit in finally blocks.
 */
package com.elvedex.ycwb.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

	/** 关闭流,忽略关闭时的异常 */
	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
