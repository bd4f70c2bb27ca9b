/*
 * Holds an enabled flag plus a label and description string, with a second set of accessors that
 * read and write the same three fields under other names, so isActive, setId, getAdw and
 * setAdwords are aliases rather than separate state.
 */
package unnamed;

public final class ClientState2 {
	private boolean enabled;
	private String label;
	private String description;

	public ClientState2() {
		// Enabled by default with empty strings, so each getter returns a non-null value until a
		// setter stores null.
		enabled = true;
		label = "";
		description = "";
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final String getDescription() {
		return description;
	}

	public final void setDescription(String desc) {
		this.description = desc;
	}

	/** The affiliate names (server.xml affiliate, the "afl" init element): id = label,
	 * adwords = description. */
	public final boolean isActive() { return enabled; }
	public final void setId(String id) { this.label = id; }
	public final String getAdw() { return description; }
	public final void setAdwords(String adwords) { this.description = adwords; }
}
