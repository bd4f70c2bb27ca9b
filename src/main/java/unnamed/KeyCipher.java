package unnamed;

import com.alsara.core.util.CompressionUtil;
import com.alsara.core.util.KeyedCipher;

/**
 * The group's cipher for the tokens of the Init reply and the message sequence ids the client
 * sends back: text XORed with the key, as KeyedCipher does for chat text.
 */
public class KeyCipher {

	private String key = "jchat";

	/**
	 * Takes the key from the packaged key data.
	 */
	protected final void initCodec(byte[] a, byte[] b, byte[] c) {
		key = CompressionUtil.toHex(a) + CompressionUtil.toHex(b) + CompressionUtil.toHex(c);
	}

	public final String encrypt(String text) {
		return KeyedCipher.xorEncode(text, key);
	}

	public final String decrypt(String text) {
		return KeyedCipher.xorDecode(text, key);
	}
}
