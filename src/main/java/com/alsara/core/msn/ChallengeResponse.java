/*
 * Answers a server challenge string. An MD5 digest of the challenge plus a key string gives four
 * key integers, and the challenge plus an id string is padded and split into integers. hashBlocks
 * mixes both into one 64-bit value, which is XORed into each half of the digest and written out as
 * hex. If MD5 is unavailable, the method returns null.
 */
package com.alsara.core.msn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes responses to server challenges for authentication.
 */
final class ChallengeResponse {

	public static String computeChallengeResponse(String challenge) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5Hash = md.digest(
				new StringBuilder(String.valueOf(challenge)).append("YOUR_PRODUCT_KEY").toString().getBytes());
			
			long magicHash = hashBlocks(toIntArray(md5Hash), toPaddedIntArray(
				new StringBuilder(String.valueOf(challenge)).append("YOUR_PRODUCT_ID").toString()));
			
			ByteBuffer md5Buffer = ByteBuffer.wrap(md5Hash);
			// Each 8-byte half of the digest is read big-endian and XORed with the same value.
			// toHexString drops leading zeros, so the answer can be shorter than 32 characters.
			String hash1 = Long.toHexString(md5Buffer.getLong() ^ magicHash);
			String hash2 = Long.toHexString(md5Buffer.getLong() ^ magicHash);
			
			return new StringBuilder(String.valueOf(hash1)).append(hash2).toString();
		} catch(NoSuchAlgorithmException ex) {
			return null;
		}
	}
	
	/*
	 * Read little-endian 32-bit integers, clearing the sign bit of each.
	 */
	private static int[] toIntArray(byte[] src) {
		int i;
		ByteBuffer buffer = ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN);
		int[] dst = new int[buffer.remaining() / 4];

		// The 16-byte digest yields exactly the four key values that hashBlocks reads.
		for(i = 0; i < dst.length; ++i) dst[i] = 0x7fffffff & buffer.getInt();
		return dst;
	}
	
	/*
	 * Padding byte array with 0x30 and break into a 32-bit integer array.
	 */
	private static int[] toPaddedIntArray(String challenge) {
		byte[] src = challenge.getBytes();
		// The length is rounded up to a multiple of 8 so the ints come in pairs for hashBlocks.
		// For example, 13 bytes get three '0' bytes, giving 16 bytes and four ints.
		ByteBuffer buffer = ByteBuffer.allocate(((int)Math.ceil(src.length / 8.0)) * 8).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put(src);

		while(buffer.hasRemaining()) buffer.put((byte)'0');
		// flip moves the read position back to the start so getInt reads what was just written.
		buffer.flip();

		int[] dst = new int[buffer.remaining() / 4];
		for(int i = 0; i < dst.length; ++i) dst[i] = buffer.getInt();
		return dst;
	}

	private static long hashBlocks(final int[] key, final int[] data) {
		long md5a2 = 0;
		long sum = 0;
		// Data is consumed two ints at a time, with every step reduced modulo Integer.MAX_VALUE.
		// md5a2 carries from one pair into the next, and sum adds up every pair.
		for (int i = 0; i < data.length; i += 2) {
			long d = (data[i] * 242854337L) % 2147483647L + md5a2;
			d = (d * key[0] + key[1]) % 2147483647L;
			long c = (data[i + 1] + d) % 2147483647L;
			md5a2 = (key[2] * c + key[3]) % 2147483647L;
			sum = sum + md5a2 + d;
		}
		long low = (md5a2 + key[1]) % 2147483647L;
		long high = (sum + key[3]) % 2147483647L;
		ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt((int) low);
		buffer.putInt((int) high);
		buffer.flip();
		// low and high are written little-endian and then re-read as one big-endian long. The
		// upper 32 bits hold low's bytes reversed and the lower 32 bits hold high's bytes
		// reversed.
		return buffer.order(ByteOrder.BIG_ENDIAN).getLong();
	}
}
