package com.alsara.core.util;

/**
 * Key pairs for KeyedCipher, each "exponent,modulus" in hex (public exponent 10001).
 */
final class KeyPairTable {

	static final String[] keyPairs = {
		"5d3ef5de33644af908bda982ba336201,7f6356ab8a9c8a916f31536a2b6d10f9",
		"689581bf3ed0fd656f8aa376191c3f6d,7f5fbe7c1a9f9c8cb00804e8f37bd471",
		"5963a4444d0694c04aac35cc61027ba5,7778ca7b4f884ec535d91fe9ce4109f5",
		"3c7294db48f75f7a61f83f6fc7178f39,89373575485a17cd7dfbb8157ca7631f" };

	private KeyPairTable() {
	}
}
