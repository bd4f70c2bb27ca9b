/*
 * Holds a group's ad and message-log switches and texts as six plain fields with getters and
 * setters. Alias accessors expose the same fields under other names, and each alias only forwards
 * to a base accessor, so both names always read and write one value. The defaults are enabled on,
 * restricted and hidden off, and empty text for script, title and note.
 */
package unnamed;

public final class AdSettings extends SessionPolicy {

	private boolean enabled = true;
	private boolean restricted = false;
	/**
	 * Empty by default, so hasPublicUrl reports false until a non-empty value is set;
	 * EditAdHandler compares this text with incoming ad content to decide whether anything
	 * changed.
	 */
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

	// Message-log names: public log = enabled, private log = restricted, public log URL = script,
	// its button = hidden, export paths = title (public) and note (private).
	public final boolean isActive() { return isEnabled(); }
	public final boolean isPublicLogEnabled() { return isEnabled(); }
	public final void setPublicEnabled(boolean value) { setEnabled(value); }
	public final void setPublicLogEnabled(boolean value) { setEnabled(value); }
	public final boolean isPrivateLogEnabled() { return isRestricted(); }
	public final void setPrivateEnabled(boolean value) { setRestricted(value); }
	public final void setPrivateLogEnabled(boolean value) { setRestricted(value); }
	public final String getPublicUrl() { return getScript(); }
	public final void setPublicUrl(String value) { setScript(value); }
	/**
	 * The null check comes first so that a null script stored through setScript or setPublicUrl
	 * counts as no URL instead of throwing.
	 */
	public final boolean hasPublicUrl() { return getScript() != null && getScript().length() > 0; }
	public final boolean isPublicUrlEnabled() { return isEnabled(); }
	public final void setPublicButton(boolean value) { setHidden(value); }
	public final void setPublicExportPath(String value) { setTitle(value); }
	public final void setPrivateExportPath(String value) { setNote(value); }

	// Login reply names: mlt = message log type (0 = off), public log URL button on, private log
	// on, and the keep time of the logs.
	public final int getMaxListTime() { return getMaxSessions(); }
	public final boolean isListUploadEnabled() { return isHidden(); }
	public final boolean isUploadEnabled() { return isRestricted(); }
	public final long getTags() { return getExpiryMillis(); }
}
