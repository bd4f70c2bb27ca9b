/*
 * Group mute settings made of an inherited enabled flag, a timeout (default 60000) and a second
 * flag, enabled3 (default true). Several accessors read these under different names.
 */
package unnamed;

public final class TimeoutSettings extends FlagState
		implements Cloneable {

	private long timeout = 60000L;
	private boolean enabled3 = true;

	public final long getTimeout() {
		return timeout;
	}

	public final void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public final boolean isEnabled3() {
		return enabled3;
	}

	public final void setEnabled3(boolean flag) {
		enabled3 = flag;
	}

	// The mute settings of a group (server.xml mute: enable, autoMute = enabled3, timeout).
	public final boolean canMute() { return isEnabled(); }
	public final long getMuteDuration() { return timeout; }
	public final boolean isAutoMute() { return enabled3; }
	public final void setAutoMute(boolean flag) { enabled3 = flag; }
	/**
	 * isAmtEnabled, isAutoMute and allowsSelfTarget all read the same enabled3 flag, so setting it
	 * through either setter changes all three.
	 */
	public final boolean isAmtEnabled() { return enabled3; }
	/** With autoMute a user may mute himself. */
	public final boolean allowsSelfTarget() { return enabled3; }

	@Override
	public final TimeoutSettings clone() {
		try {		
			// The class implements Cloneable, so CloneNotSupportedException cannot occur here; the
			// inherited enabled flag is copied through setEnabled.
			TimeoutSettings value = (TimeoutSettings) super.clone();
			value.setEnabled(isEnabled());
			value.enabled3 = enabled3;
			value.timeout = timeout;
			return value;
		} catch (CloneNotSupportedException ex) {
			// should never happen
			throw new InternalError();
		}
	}
}
