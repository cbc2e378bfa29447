package com.norveto.zone.utils;

import android.content.Context;

import java.io.File;

/**
 * Other name of SortFiles.getDiskCacheDir used by the S91 library screens.
 */
public class CacheDirUtils {

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return SortFiles.getDiskCacheDir(context, uniqueName);
	}
}
