/*
 * Writes a whole byte array to a file, creating missing parent directories first.
 */
package com.elvedex.ycwb.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

	/** 把数据写入文件,目录不存在时先创建 */
	public static void saveFile(File file, byte[] data) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Replaces any existing content; the stream is closed in finally even when write throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			StreamUtil.close(out);
		}
	}
}
