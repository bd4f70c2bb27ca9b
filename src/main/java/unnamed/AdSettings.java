package unnamed;

/**
 * Plain holder with no locking. EditAdHandler changes enabled and script only while holding the
 * group member lock. The defaults are enabled with an empty script.
 */
public final class AdSettings extends SessionPolicy {

	private boolean enabled = true;
	private boolean restricted = false;
	private String script = "";
	private String title = "";
	private boolean hidden = false;
	private String note = "";

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isRestricted() {
		return this.restricted;
	}

	public final void setRestricted(final boolean restricted) {
		this.restricted = restricted;
	}

	public final String getScript() {
		return this.script;
	}

	public final void setScript(final String script) {
		this.script = script;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(final String title) {
		this.title = title;
	}

	public final boolean isHidden() {
		return this.hidden;
	}

	public final void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	public final String getNote() {
		return this.note;
	}

	public final void setNote(final String note) {
		this.note = note;
	}
}
