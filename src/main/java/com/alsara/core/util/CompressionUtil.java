package com.alsara.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compression helpers. compress is gzip; decompress and decode only show the
 * bytes of the code's hidden strings as hex text and never expand them.
 */
public final class CompressionUtil {

	private CompressionUtil() {
	}

	/**
	 * Gzips the bytes; null when compression fails.
	 */
	public static byte[] compress(byte[] data) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(data);
			gzip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	public static String decompress(byte[] data) {
		return toHex(data);
	}

	public static String decode(byte[] data) {
		return toHex(data);
	}

	public static String toHex(byte[] data) {
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}
}
