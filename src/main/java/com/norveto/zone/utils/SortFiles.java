package com.norveto.zone.utils;

import android.content.Context;
import android.os.Environment;

import com.norveto.zone.bean.FileAttr;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cache folders and the sorted local gallery list.
 */
public class SortFiles {

	/** The app cache root: external cache when storage is mounted, else internal cache. */
	public static File getDiskCacheDir(Context context) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return dir;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(getDiskCacheDir(context), uniqueName);
	}

	/**
	 * Pictures and videos (.jpg, .mp4) in dir, oldest first. Names made by FileAttr.makeSaveName
	 * give their camera name and time; other files use their own name and modification time.
	 */
	public static List<FileAttr> getDownloadFiles(String dir) {
		List<FileAttr> list = new ArrayList<FileAttr>();
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null)
			return list;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		for (File file : files) {
			String fileName = file.getName();
			String lower = fileName.toLowerCase(Locale.US);
			if (!file.isFile() || !(lower.endsWith(".jpg") || lower.endsWith(".mp4")))
				continue;
			String name = fileName;
			String createTime = format.format(new Date(file.lastModified()));
			String[] fields = fileName.split("_");
			if (fields.length >= 5 && fields[1].length() == 8 && fields[2].length() == 6
					&& (fields[1] + fields[2]).matches("[0-9]{14}")) {
				name = fileName.substring(fields[0].length() + fields[1].length() + fields[2].length()
						+ fields[3].length() + 4);
				createTime = fields[1].substring(0, 4) + "-" + fields[1].substring(4, 6) + "-" + fields[1].substring(6)
						+ " " + fields[2].substring(0, 2) + ":" + fields[2].substring(2, 4) + ":" + fields[2].substring(4);
			}
			list.add(new FileAttr(name, createTime, fileName, file.getAbsolutePath() + "@@" + createTime));
		}
		Collections.sort(list, new Comparator<FileAttr>() {
			@Override
			public int compare(FileAttr a, FileAttr b) {
				int c = a.getCreateTime().compareTo(b.getCreateTime());
				return c != 0 ? c : a.getSaveName().compareTo(b.getSaveName());
			}
		});
		return list;
	}
}
