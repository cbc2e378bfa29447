package com.norveto.zone.utils;

/**
 * Integer to little-endian ("reversed") byte arrays.
 */
public class ByteUtils {

	/** 4 bytes, low byte first. */
	public static byte[] intToByte4Re(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** 2 bytes, low byte first: 1500 gives DC 05. */
	public static byte[] intToByte2Re(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
}
