package com.norveto.zone.utils;

/**
 * Hex text and little-endian field helpers for the MAVLink-style frames.
 */
public class Hex {

	private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/** Lower-case hex of every byte, no separators. */
	public static String encodeHexStr(byte[] data) {
		if (data == null)
			return "";
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	/** Puts a space after every n characters, e.g. ("FE0362", 2) gives "FE 03 62 ". */
	public static String printStringDivision(String str, int n) {
		if (str == null || n <= 0)
			return str;
		StringBuilder sb = new StringBuilder(str.length() + str.length() / n + 1);
		for (int i = 0; i < str.length(); i += n) {
			sb.append(str, i, Math.min(i + n, str.length())).append(' ');
		}
		return sb.toString();
	}

	/** Little-endian IEEE float at pos. */
	public static float byte32ToFloat(int pos, byte[] data) {
		return Float.intBitsToFloat(u32ToInt(pos, data));
	}

	/** Little-endian 32-bit value at pos (bit pattern as int). */
	public static int u32ToInt(int pos, byte[] data) {
		return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8) | ((data[pos + 2] & 0xFF) << 16)
				| ((data[pos + 3] & 0xFF) << 24);
	}

	/** Unsigned little-endian 16-bit value at pos. */
	public static int u16ToInt(int pos, byte[] data) {
		return (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
	}

	/** Unsigned byte at pos. */
	public static int GetVaueByPos(int pos, byte[] data) {
		return data[pos] & 0xFF;
	}

	/** Unsigned little-endian 32-bit value at pos. */
	public static long Byte4ToInt(byte[] data, int pos) {
		return u32ToInt(pos, data) & 0xFFFFFFFFL;
	}

	/** Writes the low len bytes of value into dst from off, low byte first. */
	public static void LongToBytes(byte[] dst, long value, int off, int len) {
		for (int i = 0; i < len; i++) {
			dst[off + i] = (byte) ((value >> (8 * i)) & 0xFF);
		}
	}

	/** The first len bytes as ASCII text. */
	public static String bytetostring(byte[] data, int len) {
		return new String(data, 0, Math.min(len, data.length), java.nio.charset.StandardCharsets.US_ASCII);
	}

	/** Little-endian bytes of a float. */
	public static byte[] float2byte(float f) {
		byte[] out = new byte[4];
		LongToBytes(out, Float.floatToIntBits(f), 0, 4);
		return out;
	}

	/** Signed 8-bit value in tenths, e.g. 0xF6 gives -1.0. */
	public static float int8toFloat(int value) {
		return ((byte) value) / 10.0f;
	}

	/** "FF2C" gives {0xFF, 0x2C}; null or empty gives null. */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0)
			return null;
		hex = hex.trim();
		int len = hex.length() / 2;
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}

	/** Upper-case hex of every byte; null or empty gives null. */
	public static String bytesToHexString(byte[] data) {
		if (data == null || data.length == 0)
			return null;
		return encodeHexStr(data).toUpperCase();
	}

	/** Hex text to ASCII text, e.g. "414545" gives "AEE". */
	public static String HextoText(String hex) {
		byte[] bytes = hexStringToBytes(hex);
		if (bytes == null)
			return "";
		return new String(bytes, java.nio.charset.StandardCharsets.US_ASCII);
	}
}
