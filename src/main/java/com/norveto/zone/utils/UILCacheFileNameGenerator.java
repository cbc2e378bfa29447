package com.norveto.zone.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Disk cache file name of an image uri, the same as the image loader's default naming (the
 * uri's hash code), so a cached file can be found and deleted.
 */
public class UILCacheFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
