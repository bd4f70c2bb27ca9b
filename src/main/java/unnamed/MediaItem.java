package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

import com.alsara.core.util.KeyedCipher;

public final class MediaItem {

	public final String getTitle() {
		return title;
	}

	public final String getDescription() {
		return description;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getLabel() {
		return label;
	}

	public final int getLength() {
		return length;
	}

	public final String getKey() {
		return key;
	}

	public final String getToken() {
		return (cipher == null) ? "" : cipher.getModulus();
	}

	public final String getSalt() {
		return (cipher == null) ? "" : cipher.getExponent();
	}

	public final String decrypt(String toDecrypt) {
		String decrypted = toDecrypt;
		try {
			decrypted = KeyedCipher.xorEncode(toDecrypt, key);
		} catch (Exception e) {
			// on failure the input is returned unchanged
		}
		return decrypted;
	}

	private String title;
	private String description;
	private String url;
	private String path;
	private String label;
	private int length;
	private String key = "";
	private String mimeType;
	private long timestamp;
	private KeyedCipher cipher;
	private AtomicInteger counter = new AtomicInteger(0);

	public final int getCounter() {
		return counter.get();
	}

	public MediaItem(String title, String desc, String url, String path,
			String label, int length, String type, long timestamp,
			String modulus, String exponent, String key) {
		super();
		this.title = title;
		this.description = desc;
		this.url = url;
		this.path = path;
		this.label = label;
		this.length = length;
		this.mimeType = type;
		this.timestamp = timestamp;
		if ((modulus.length() > 0) && (exponent.length() > 0)) {
			KeyedCipher cipher = new KeyedCipher();
			cipher.setModulus(modulus);
			cipher.setExponent(exponent);
			this.cipher = cipher;
		}
		this.key = key;
	}

}
