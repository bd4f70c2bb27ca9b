package unnamed;

public final class ValueHolder extends FlagState {
	/**
	 * Starts as an empty string, not null. setValue accepts null unchecked.
	 */
	private String value = "";

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}
}
