/*
 * Encodes a byte array as Base64 text with '=' padding. Each 6-bit value is looked up in an
 * alphabet table (A–Z, a–z, 0–9, '+', '/') that the static block builds once.
 */
package com.alsara.core.msn;

public final class Base64Encoder {
	private static char[] encodeTable = new char[64];
	private static byte[] decodeTable;
	
	static {
		int i = 0;
		for(char c = 'A'; c <= 'Z'; ++c) encodeTable[i++] = c;
		for(char c = 'a'; c <= 'z'; ++c) encodeTable[i++] = c;
		for(char c = '0'; c <= '9'; ++c) encodeTable[i++] = c;

		encodeTable[i++] = '+';
		encodeTable[i] = '/';

		decodeTable = new byte[128];
		for (i = 0; i < decodeTable.length; i++) decodeTable[i] = -1;
		// Each alphabet character maps back to its 6-bit index; every other ASCII slot stays -1.
		for (i = 0; i < 64; i++) decodeTable[encodeTable[i]] = (byte) i;
	}
	public static char[] encode(byte[] data) {
		int i = 0, j = 0;
		char[] buffer;

		int dataLength = data.length;
		// Characters carrying data; the rest of the padded output is '='.
		int outputLength = ((dataLength << 2) + 2) / 3;
		// The output is rounded up to whole groups of four characters. For 5 input bytes,
		// outputLength is (20+2)/3 = 7 and paddedLength is 2<<2 = 8, so one '=' is written.
		int paddedLength = ((dataLength + 2) / 3) << 2;

		buffer = new char[paddedLength];

		while(i < dataLength) {
			int in0 = data[i++] & 0xff;
			// Bytes past the end are read as zero, so the last group still produces four indices.
			// Positions at or beyond outputLength are then written as '='.
			int in1 = i < dataLength ? data[i++] & 0xff : 0;
			int in2 = i < dataLength ? data[i++] & 0xff : 0;

			int out0 = in0 >>> 2;
			int out1 = ((in0 & 3) << 4) | (in1 >>> 4);
			int out2 = ((in1 & 0xf) << 2) | (in2 >>> 6);
			int out3 = in2 & 0x3f;

			buffer[j++] = encodeTable[out0];
			buffer[j++] = encodeTable[out1];
			buffer[j] = j < outputLength ? encodeTable[out2] : '=';
			j++;
			buffer[j] = j < outputLength ? encodeTable[out3] : '=';
			j++;
		}

		return buffer;
	}
}
