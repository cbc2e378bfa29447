/*
 * Keeps the index of entries in memory only. open stamps the folder with appVersion and
 * valueCount, emptying it when the stamp differs, then load rebuilds the entries from the value
 * files, oldest first by their newest modification time, and trimToSize evicts until the total
 * fits. get opens every value of an entry and touches its files so the order holds after a
 * restart; edit hands out one Editor per entry name, whose streams write ".tmp" files that commit
 * renames over the values and abort deletes. size always equals the summed lengths in entries.
 * get, edit, remove, flush and the Editor's methods all lock on the cache instance.
 */
package com.norveto.zone.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A size-bounded cache of files in one folder. Each entry has valueCount values, stored as
 * "<name>.<index>"; the least recently used entries are deleted once the total passes maxSize.
 * The entry order survives restarts through the files' modification times. A folder written by
 * another appVersion or valueCount is emptied on open.
 */
public final class DiskLruCache {

	private static final String VERSION_FILE = "cache.version";

	private final File directory;
	private final int valueCount;
	private final long maxSize;
	/**
	 * Sum of all values' lengths in entries; it can stay above maxSize while the entries that
	 * would be evicted are being edited.
	 */
	private long size = 0;
	/** Entry name to value lengths, in access order. */
	private final LinkedHashMap<String, long[]> entries = new LinkedHashMap<String, long[]>(16, 0.75f, true);
	/**
	 * Open edits by entry name; such an entry cannot be edited a second time, removed or evicted
	 * until its editor commits or aborts.
	 */
	private final Map<String, Editor> editors = new HashMap<String, Editor>();

	private DiskLruCache(File directory, int valueCount, long maxSize) {
		this.directory = directory;
		this.valueCount = valueCount;
		this.maxSize = maxSize;
	}

	public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
		if (maxSize <= 0 || valueCount <= 0)
			throw new IllegalArgumentException("maxSize and valueCount must be positive");
		if (!directory.exists() && !directory.mkdirs())
			throw new IOException("Cannot create " + directory);
		// For example appVersion 3 with 2 values gives "3 2"; a folder stamped "2 2", or with no
		// stamp at all, is emptied.
		String stamp = appVersion + " " + valueCount;
		File versionFile = new File(directory, VERSION_FILE);
		if (!stamp.equals(readText(versionFile))) {
			// This also deletes the version file, which is written again right after.
			deleteContents(directory);
			OutputStream out = new FileOutputStream(versionFile);
			try {
				out.write(stamp.getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		}
		DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
		cache.load();
		cache.trimToSize();
		return cache;
	}

	/** The entry's values, or null when there is no complete entry for key. */
	public synchronized Snapshot get(String key) throws IOException {
		String name = fileName(key);
		// In the access-ordered map this get also makes the entry the most recently used.
		if (entries.get(name) == null)
			return null;
		InputStream[] ins = new InputStream[valueCount];
		long now = System.currentTimeMillis();
		try {
			for (int i = 0; i < valueCount; i++) {
				File f = valueFile(name, i);
				ins[i] = new FileInputStream(f);
				// load orders entries by these times, so touching the files keeps the use order
				// across restarts.
				f.setLastModified(now);
			}
		} catch (FileNotFoundException e) {
			for (InputStream in : ins) {
				if (in != null)
					in.close();
			}
			removeEntry(name);
			return null;
		}
		return new Snapshot(ins);
	}

	/** An editor for key, or null while another edit of key is open. */
	public synchronized Editor edit(String key) throws IOException {
		String name = fileName(key);
		if (editors.containsKey(name))
			return null;
		Editor editor = new Editor(name);
		editors.put(name, editor);
		return editor;
	}

	public synchronized boolean remove(String key) throws IOException {
		String name = fileName(key);
		if (editors.containsKey(name) || !entries.containsKey(name))
			return false;
		removeEntry(name);
		return true;
	}

	/** Applies the size limit; values are written through as they are committed. */
	public synchronized void flush() throws IOException {
		trimToSize();
	}

	/** Values of one entry; the caller reads and closes the streams. */
	public final class Snapshot {
		private final InputStream[] ins;

		private Snapshot(InputStream[] ins) {
			this.ins = ins;
		}

		public InputStream getInputStream(int index) {
			return ins[index];
		}
	}

	/** Writes the values of one entry; nothing is visible until commit. */
	public final class Editor {
		private final String name;
		/**
		 * Marks the values given a new temp file; an existing entry keeps its old file for every
		 * value left unwritten.
		 */
		private final boolean[] written = new boolean[valueCount];
		private boolean done = false;

		private Editor(String name) {
			this.name = name;
		}

		public OutputStream newOutputStream(int index) throws IOException {
			synchronized (DiskLruCache.this) {
				if (done)
					throw new IllegalStateException("Edit already finished");
				written[index] = true;
				return new FilterOutputStream(new FileOutputStream(tempFile(name, index))) {
					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
					}
				};
			}
		}

		/**
		 * Publishes the written values. A new entry needs every value written, otherwise it is
		 * dropped and an IOException thrown.
		 */
		public void commit() throws IOException {
			synchronized (DiskLruCache.this) {
				finish();
				boolean exists = entries.containsKey(name);
				for (int i = 0; i < valueCount; i++) {
					// With valueCount 2, a new entry with only value 0 written throws; an existing
					// entry with only value 0 written keeps its old value 1.
					if (!written[i] && !exists) {
						deleteTemps();
						throw new IOException("Entry " + name + " has no value " + i);
					}
				}
				// The old lengths come off size here and the lengths of the files now on disk go
				// back on below, so unwritten values are counted again at their old size.
				long[] old = entries.remove(name);
				if (old != null) {
					for (long l : old) {
						size -= l;
					}
				}
				long[] lengths = new long[valueCount];
				for (int i = 0; i < valueCount; i++) {
					File target = valueFile(name, i);
					if (written[i]) {
						// The old value file is deleted first so the rename replaces it.
						target.delete();
						if (!tempFile(name, i).renameTo(target))
							throw new IOException("Cannot write " + target);
					}
					lengths[i] = target.length();
					size += lengths[i];
				}
				entries.put(name, lengths);
				// Eviction can reach this entry too: with maxSize 100 and a new 150-byte entry,
				// every entry, this one included, is deleted.
				trimToSize();
			}
		}

		public void abort() throws IOException {
			synchronized (DiskLruCache.this) {
				finish();
				deleteTemps();
			}
		}

		private void finish() {
			if (done)
				throw new IllegalStateException("Edit already finished");
			// A second commit or abort, or one after the other, throws here.
			done = true;
			editors.remove(name);
		}

		private void deleteTemps() {
			for (int i = 0; i < valueCount; i++) {
				tempFile(name, i).delete();
			}
		}
	}

	private void load() {
		File[] files = directory.listFiles();
		if (files == null)
			return;
		Map<String, long[]> found = new HashMap<String, long[]>();
		final Map<String, Long> touched = new HashMap<String, Long>();
		for (File f : files) {
			String fileName = f.getName();
			// Temp files left by edits that never finished are deleted.
			if (fileName.endsWith(".tmp")) {
				f.delete();
				continue;
			}
			int dot = fileName.lastIndexOf('.');
			// Skips names with no dot or only a leading dot, and the version file.
			if (dot <= 0 || VERSION_FILE.equals(fileName))
				continue;
			int index;
			try {
				index = Integer.parseInt(fileName.substring(dot + 1));
			} catch (NumberFormatException e) {
				continue;
			}
			if (index < 0 || index >= valueCount)
				continue;
			String name = fileName.substring(0, dot);
			long[] lengths = found.get(name);
			if (lengths == null) {
				lengths = new long[valueCount];
				// -1 marks a value whose file was not found, so an entry missing any file counts
				// as incomplete.
				Arrays.fill(lengths, -1);
				found.put(name, lengths);
			}
			lengths[index] = f.length();
			Long t = touched.get(name);
			// An entry's time is the newest modification time of its files.
			touched.put(name, t == null ? f.lastModified() : Math.max(t, f.lastModified()));
		}
		List<String> names = new ArrayList<String>(found.keySet());
		// Sorting oldest first and inserting in that order puts the least recently touched entries
		// where trimToSize starts.
		names.sort(new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(touched.get(a), touched.get(b));
			}
		});
		for (String name : names) {
			long[] lengths = found.get(name);
			boolean complete = true;
			for (long l : lengths) {
				complete &= l >= 0;
			}
			if (!complete) {
				// Every file of an incomplete entry is deleted.
				for (int i = 0; i < valueCount; i++) {
					valueFile(name, i).delete();
				}
				continue;
			}
			entries.put(name, lengths);
			for (long l : lengths) {
				size += l;
			}
		}
	}

	private void trimToSize() {
		Iterator<Map.Entry<String, long[]>> it = entries.entrySet().iterator();
		// Stops once size fits or every entry has been passed; entries being edited are skipped.
		while (size > maxSize && it.hasNext()) {
			Map.Entry<String, long[]> eldest = it.next();
			if (editors.containsKey(eldest.getKey()))
				continue;
			it.remove();
			deleteValues(eldest.getKey(), eldest.getValue());
		}
	}

	private void removeEntry(String name) {
		long[] lengths = entries.remove(name);
		if (lengths != null)
			deleteValues(name, lengths);
	}

	private void deleteValues(String name, long[] lengths) {
		for (int i = 0; i < valueCount; i++) {
			valueFile(name, i).delete();
			size -= lengths[i];
		}
	}

	/** Keys of [a-z0-9_-] up to 64 characters name their files; other keys go by their MD5. */
	private static String fileName(String key) {
		// A key like "thumb_12" names its files directly; "Photo 1.jpg", with a capital and a
		// space, does not.
		if (key.matches("[a-z0-9_-]{1,64}"))
			return key;
		return Md5Utils.md5(key);
	}

	private File valueFile(String name, int index) {
		return new File(directory, name + "." + index);
	}

	private File tempFile(String name, int index) {
		return new File(directory, name + "." + index + ".tmp");
	}

	private static String readText(File file) {
		if (!file.isFile())
			return null;
		try {
			InputStream in = new FileInputStream(file);
			try {
				// At most 256 bytes are read, in one read call.
				byte[] buf = new byte[(int) Math.min(file.length(), 256)];
				int n = in.read(buf);
				// An empty file gives "", which never matches a stamp, so the folder is emptied.
				return n < 0 ? "" : new String(buf, 0, n, StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Subfolders are emptied first, since File.delete does not remove a folder that still
			// has contents.
			if (f.isDirectory())
				deleteContents(f);
			f.delete();
		}
	}
}
