package unnamed;

public final class KeyValuePair {

	public final void setKey(String key) {
		this.key = key;
	}

	public final String getKey() {
		return key;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}

	private String key = "";
	private String value = "";

	public KeyValuePair() {
		super();
	}
}
