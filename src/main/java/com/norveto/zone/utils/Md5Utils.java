package com.norveto.zone.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits (used as cache keys).
 */
public class Md5Utils {

	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return Hex.encodeHexStr(digest.digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(String.valueOf(text).hashCode());
		}
	}
}
