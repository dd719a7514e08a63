/*
 * Extracts a zip file entry by entry into a target directory, streaming each entry through one
 * shared 8 KB buffer.
 */
package com.elvedex.ycwb.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * 把zip包解压到目录,目录不存在时先创建;条目路径出了该目录即抛出IOException
	 */
	public static void unzip(String zipFile, String targetDir) throws IOException {
		File dir = new File(targetDir);
		// The trailing separator keeps a sibling such as "skins2" from passing the prefix test for
		// "skins".
		String base = dir.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				// Canonical paths resolve ".." and symbolic links, so an entry like "../x" fails
				// this test and aborts the whole extraction.
				if (!file.getCanonicalPath().startsWith(base)) {
					throw new IOException("bad zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An entry may arrive before its directory entry, so parent directories are
				// created for every file.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, not at the
					// end of the whole archive.
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					StreamUtil.close(out);
				}
			}
		} finally {
			StreamUtil.close(in);
		}
	}
}
