/*
 * Holds a modulus and exponent pair for modPow decryption of "l"-separated hex blocks. It also has
 * static XOR helpers that encode text as "l"-separated decimal codes and decode it back. The pair
 * starts at built-in values and can be replaced by selectKeys or the setters. generateKey fills a
 * separate random printable key read through getKey.
 */
package com.alsara.core.util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Keyed Cipher
 * 
 */
public final class KeyedCipher {

	private BigInteger modulus = new BigInteger("a3e102c4c1b4a703db140ca3fe3983b1", 16);

	private BigInteger exponent = new BigInteger("437ac4e79b0e26a6917e79c26815632d", 16);

	private final static BigInteger xor = BigInteger.valueOf(17);

	private static String separator = "l";

	private static int radix = 16;

	private String key = "";

	/**
	 * Each KeyPairTable entry must hold "exponent,modulus" in hex. One entry is chosen at random
	 * and replaces both values.
	 */
	public final void selectKeys() {

		int length = KeyPairTable.keyPairs.length;

		SecureRandom random = new SecureRandom();

		int i = random.nextInt(length);

		String[] keys = KeyPairTable.keyPairs[i].split(",");

		this.exponent = new BigInteger(keys[0], radix);

		this.modulus = new BigInteger(keys[1], radix);

	}

	public final String getExponent() {

		return this.exponent.toString(radix);

	}

	public final String getModulus() {

		return this.modulus.toString(radix);

	}

	public final void setExponent(String exponent) {

		this.exponent = new BigInteger(exponent, 16);

	}

	public final void setModulus(String modulus) {

		this.modulus = new BigInteger(modulus, radix);

	}

	public final String decrypt(String text) {

		String result = "";

		String[] splited = text.split(separator);

		for (int i = 0; i < splited.length; i++) {

			BigInteger tmp = new BigInteger(splited[i], radix);
			// Each block is raised to the exponent mod the modulus, and its bytes are read with
			// the platform default charset.
			tmp = tmp.modPow(this.exponent, this.modulus);

			result += new String(tmp.toByteArray());

		}

		return result;

	}

	public final static String xorEncode(String text, String key) {

		String result = "";

		int keyLength = key.length();

		int keyIndex = 0;

		for (int i = 0, len = text.length(); i < len; i++) {

			if (i > 0) {
				result += separator;
			}

			// keyIndex cycles 1..keyLength, so key characters repeat. An empty key makes the
			// modulo throw ArithmeticException.
			keyIndex = (keyIndex % keyLength) + 1;

			// Example: "AB" with key "a" gives 65^97=32 and 66^97=35, so the result is "32l35".
			int resultNum = (text.charAt(i) ^ key.charAt(keyIndex - 1));
			result += resultNum;

		}

		return result;

	}

	public final static String xorDecode(String text, String key) {

		String result = "";

		int keyLength = key.length();

		int keyIndex = 0;

		String[] splited = text.split(separator);

		for (int i = 0, len = splited.length; i < len; i++) {
			keyIndex = (keyIndex % keyLength) + 1;

			// This reverses xorEncode: each decimal code XORed with the same key character gives
			// back the original char.
			char resultChar = (char) ((Integer.parseInt(splited[i])) ^ key.charAt(keyIndex - 1));

			result += resultChar;
		}

		return result;

	}

	public final void generateKey(int len) {

		int keyLen = len;

		String result = "";

		SecureRandom random = new SecureRandom();

		do {

			double d = random.nextDouble() * 100000000;

			// Codes fall in 33..126, the printable ASCII range without space. The do-while always
			// yields at least one character, even when len <= 0.
			int code = (int) (d % 94) + 33;

			result += (char) code;

		} while (--keyLen > 0);

		this.key = result;

	}

	public final String getKey() {

		return this.key;

	}

}
