/*
 * Computes the MD5 digest of text in a named charset and returns it as 32 lowercase hex digits. It
 * falls back to UTF-8 for unsupported charset names and returns "" if hashing fails.
 */
package com.alsara.core.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * a md5 hasher
 * 
 */
public final class Md5Hasher {

	private final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	private String toHex(byte[] digest) {

		StringBuffer result = new StringBuffer();

		for (int i = 0; i < digest.length; i++) {

			int code = digest[i];

			// Signed bytes are shifted into 0..255 before splitting into two hex digits. For
			// example, -1 becomes 255, which gives "ff", and 10 gives "0a".
			if (digest[i] < 0) {
				code += 256;
			}

			int left = code / 16;
			int right = code % 16;

			result.append(hexDigits[left] + hexDigits[right]);

		}

		return result.toString();

	}

	public final String md5(String text, String charsetName) {

		String result = "";

		try {

			String resultString = new String(text);

			MessageDigest md = MessageDigest.getInstance("MD5");

			Charset charset;

			if (Charset.isSupported(charsetName)) {
				charset = Charset.forName(charsetName);
			} else {
				charset = Charset.forName("UTF-8");
			}

			md.update(charset.encode(resultString));

			result = toHex(md.digest());

		} catch (Exception exp) {}

		return result;

	}

}
