/*
 * Unpacks every entry of a zip archive into the archive's own directory. Each file is streamed
 * through a 1 KB buffer, and any entry whose resolved path lies outside that directory is
 * rejected.
 */
package com.evleria.navi.update.netcheck;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 把zip文件解压到它所在的目录。
 */
public class ZipUtils {

	public static void decompress(File zip) throws IOException {
		File dir = zip.getParentFile();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			byte[] buf = new byte[1024];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				// Canonical paths resolve ".." and links, so an entry such as ../x fails this test
				// and stops the whole unpack with an IOException.
				if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
					throw new IOException("bad entry: " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent directories are created here because a file entry may come before its
				// directory entry, or have none at all.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					while ((n = in.read(buf)) > 0)
						os.write(buf, 0, n);
				} finally {
					os.close();
				}
			}
		} finally {
			in.close();
		}
	}
}
