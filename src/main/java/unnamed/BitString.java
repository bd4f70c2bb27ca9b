package unnamed;

/**
 * Live show settings of a room: on/off and the talk permission string (a digit string, one flag per
 * user kind, sent to clients as "tlkpms").
 */
public final class BitString {
	private volatile boolean enabled = false;
	private volatile String talkPermission = "";

	public final boolean isEnabled() { return enabled; }
	public final void setEnabled(boolean enabled) { this.enabled = enabled; }

	public final String getTalkPermission() { return talkPermission; }
	public final void setTalkPermission(String value) { this.talkPermission = value == null ? "" : value; }
	public final void setTalkPermissions(String value) { setTalkPermission(value); }
	public final void setTalkPms(String value) { setTalkPermission(value); }
	public final String getBitString() { return talkPermission; }

	/** True when the digit at index (0 active, 1 admin, 2 speaker, 3 member, 4 guest) is '1'. */
	public final boolean isAllowed(int index) {
		String value = talkPermission;
		return index >= 0 && index < value.length() && value.charAt(index) == '1';
	}
}
