package unnamed;

/**
 * The identity a ban or history entry is keyed on: user name, ip (client name) and session id.
 * Any part may be null. A stored range matches a looked-up one when one of its non-null parts
 * equals the same part of the other (names case-insensitively).
 */
public final class NumericRange {
	private final String name;
	private final String ip;
	private final String sessionId;

	public NumericRange(Object name, Object ip, Object sessionId) {
		this.name = name == null ? null : String.valueOf(name);
		this.ip = ip == null ? null : String.valueOf(ip);
		this.sessionId = sessionId == null ? null : String.valueOf(sessionId);
	}

	public final String getName() { return name; }
	public final String getIp() { return ip; }
	public final String getSessionId() { return sessionId; }

	/** True when a non-null part of this range equals the same part of key. */
	public final boolean matches(NumericRange key) {
		if (key == null) return false;
		if (name != null && key.name != null && name.equalsIgnoreCase(key.name)) return true;
		if (ip != null && key.ip != null && ip.equals(key.ip)) return true;
		return sessionId != null && key.sessionId != null && sessionId.equals(key.sessionId);
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof NumericRange)) return false;
		NumericRange r = (NumericRange) o;
		return same(name == null ? null : name.toLowerCase(), r.name == null ? null : r.name.toLowerCase())
				&& same(ip, r.ip) && same(sessionId, r.sessionId);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public final int hashCode() {
		return java.util.Objects.hash(name == null ? null : name.toLowerCase(), ip, sessionId);
	}

	@Override
	public final String toString() {
		return "[" + name + ", " + ip + ", " + sessionId + "]";
	}
}
