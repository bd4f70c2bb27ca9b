/*
 * Holds one string beside the FlagState flag, and every getter and setter here reads or writes
 * that same field, which starts as an empty string.
 */
package unnamed;

public final class ValueHolder extends FlagState {
	private String value = "";

	public final String getValue() {
		return value;
	}

	public final void setValue(String value) {
		this.value = value;
	}

	/** The ad names of the value (Profile.getAd()). */
	public final String getScript() { return value; }
	/**
	 * setScript, setContent and setValue are interchangeable, and a null argument is stored as it
	 * is.
	 */
	public final void setScript(String value) { this.value = value; }
	public final String getText() { return value; }
	public final void setContent(String value) { this.value = value; }
}
