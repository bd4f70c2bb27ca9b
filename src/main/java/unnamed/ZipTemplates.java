/*
 * Exposes a sequence of RoomInfo entries through reset, size and currentEntry, and builds a
 * message from an input message and an entry through encode. The default methods add nothing of
 * their own: every RoomInfo getter below returns currentEntry(), and fillEvent and attachTo
 * forward to encode. The interface also holds two fixed byte arrays and one flag, all set once
 * when the interface is first initialized.
 */
package unnamed;

import java.text.DecimalFormat;

public interface ZipTemplates {
	void reset();

	int size();

	/**
	 * Every default accessor calls this again on each use, so each one sees whatever entry is
	 * current at the moment of the call.
	 */
	RoomInfo currentEntry();

	Message2 encode(Message2 input, RoomInfo pEntry);

	// The licence entry under the names callers use (level = edition).
	default RoomInfo getInfo() { return currentEntry(); }
	default RoomInfo getLicense() { return currentEntry(); }
	default RoomInfo getLicenseInfo() { return currentEntry(); }
	default RoomInfo getRoomInfo() { return currentEntry(); }
	default RoomInfo getContext() { return currentEntry(); }
	default RoomInfo getSettings() { return currentEntry(); }
	default RoomInfo getConfig() { return currentEntry(); }
	default RoomInfo getPolicy() { return currentEntry(); }
	default RoomInfo getModules() { return currentEntry(); }
	default RoomInfo getFeatures() { return currentEntry(); }
	default RoomInfo getEdition() { return currentEntry(); }
	default RoomInfo getDetails() { return currentEntry(); }
	default RoomInfo getSecurityContext() { return currentEntry(); }
	default RoomInfo getPolicyName() { return currentEntry(); }
	default RoomInfo getModuleState() { return currentEntry(); }
	default RoomInfo getModuleSettings() { return currentEntry(); }
	default RoomInfo getJoinConfig() { return currentEntry(); }
	default RoomInfo getClientLink() { return currentEntry(); }
	default RoomInfo getAccess() { return currentEntry(); }
	// The licence edition (level): 2 and 3 are the server editions, 5 the built-in one.
	default int getType() { return currentEntry().getLevel(); }
	// The licence was decoded and has not run out (RoomInfo.isValid).
	default boolean isValid() { return currentEntry().isValid(); }
	// encode under the names callers use.
	default Message2 fillEvent(Message2 input, RoomInfo pEntry) { return encode(input, pEntry); }
	default Message2 attachTo(Message2 input, RoomInfo pEntry) { return encode(input, pEntry); }

	/**
	 * Builds a 56-byte array by setting chosen indexes; every index not assigned stays zero,
	 * because Java zero-fills new arrays.
	 */
	static byte[] buildZipTemplateSmall() {
		byte[] template = new byte[56];
		template[0] = (byte) 0x50; // P
		template[1] = (byte) 0x4B; // K
		template[2] = (byte) 0x03;
		template[3] = (byte) 0x04;
		template[4] = (byte) 0x14;
		template[6] = (byte) 0x08;
		template[8] = (byte) 0x08;
		template[10] = (byte) 0xe4;
		template[11] = (byte) 0x5e;
		template[12] = (byte) 0x8d;
		template[13] = (byte) 0x37;
		template[26] = (byte) 1;
		template[30] = (byte) 0x30;
		template[31] = (byte) 0xCB;
		template[32] = (byte) 0xC9;
		template[33] = (byte) 0x4C;
		template[34] = (byte) 0x4E;
		template[35] = (byte) 0xCD;
		template[36] = (byte) 0x2B;
		template[37] = (byte) 0x4E;
		template[38] = (byte) 0x05;
		template[40] = (byte) 0x50;
		template[41] = (byte) 0x4B;
		template[42] = (byte) 0x07;
		template[43] = (byte) 0x08;
		template[44] = (byte) 0x19;
		template[45] = (byte) 0xF4;
		template[46] = (byte) 0x68;
		template[47] = (byte) 0x57;
		template[48] = (byte) 9;
		template[52] = (byte) 7;
		return template;
	}

	/**
	 * Uses the same approach at 60 bytes; indexes 0 to 9, 13, 26 and 30 to 37 hold the same values
	 * as in the small array, and the two arrays differ elsewhere.
	 */
	static byte[] buildZipTemplateLarge() {
		byte[] template = new byte[60];
		template[0] = (byte) 0x50; // P
		template[1] = (byte) 0x4B; // K
		template[2] = (byte) 0x03;
		template[3] = (byte) 0x04;
		template[4] = (byte) 0x14;
		template[6] = (byte) 0x08;
		template[8] = (byte) 0x08;
		template[10] = (byte) 0xdb;
		template[11] = (byte) 0x6b;
		template[12] = (byte) 0x10;
		template[13] = (byte) 0x37;
		template[26] = (byte) 1;
		template[30] = (byte) 0x30;
		template[31] = (byte) 0xCB;
		template[32] = (byte) 0xC9;
		template[33] = (byte) 0x4C;
		template[34] = (byte) 0x4E;
		template[35] = (byte) 0xCD;
		template[36] = (byte) 0x2B;
		template[37] = (byte) 0x4E;
		template[38] = (byte) 0xD5;
		template[39] = (byte) 0x4B;
		template[40] = (byte) 0x49;
		template[41] = (byte) 0x2C;
		template[42] = (byte) 0x01;
		template[44] = (byte) 0x50;
		template[45] = (byte) 0x4B;
		template[46] = (byte) 0x07;
		template[47] = (byte) 0x08;
		template[48] = (byte) 0xCF;
		template[49] = (byte) 0x6D;
		template[50] = (byte) 0x0E;
		template[51] = (byte) 0xC2;
		template[52] = (byte) 13;
		template[56] = (byte) 11;
		return template;
	}

	/**
	 * Constructs a DecimalFormat with pattern "0000" without keeping it and returns true, so
	 * decimalFormatReady is always true.
	 */
	static boolean initDecimalFormat() {
		new DecimalFormat("0000");

		return true;
	}

	/**
	 * Built once at interface initialization; the fields are final but the arrays are not, so a
	 * write through either field changes the bytes that every later reader sees.
	 */
	public static final byte[] zipTemplateSmall = ZipTemplates.buildZipTemplateSmall();
	public static final byte[] zipTemplateLarge = ZipTemplates.buildZipTemplateLarge();
	static final boolean decimalFormatReady = ZipTemplates.initDecimalFormat();
}
