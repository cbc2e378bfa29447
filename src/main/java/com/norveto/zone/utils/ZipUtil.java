/*
 * Extracts a zip archive entry by entry into a destination directory, creating it and any missing
 * parent folders and copying each file through an 8 KB buffer.
 */
package com.norveto.zone.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zip extraction.
 */
public class ZipUtil {

	/** Extracts every entry of zipFile under destDir. */
	public static void unzip(String zipFile, String destDir) throws IOException {
		File dest = new File(destDir);
		if (!dest.exists())
			dest.mkdirs();
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				// An entry whose canonical path is neither the destination nor inside it, e.g.
				// "../x.txt", stops extraction with IOException; files written before it stay on
				// disk.
				String base = dest.getCanonicalPath();
				String path = out.getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(base + File.separator))
					throw new IOException("Zip entry outside destination directory: " + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				File parent = out.getParentFile();
				if (parent != null && !parent.exists())
					parent.mkdirs();
				OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
				try {
					int len;
					// read returns -1 at the end of the current entry, not of the archive, so each
					// entry's bytes go only to its own file.
					while ((len = zin.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			}
		} finally {
			zin.close();
		}
	}
}
