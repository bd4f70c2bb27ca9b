package unnamed;

/**
 * A contact in a friend list: the friend group it is filed under (label), the friend's user name
 * (host), the custom name (address), the blocked flag and its save state (count: 0 saved, 1 to
 * insert, 2 to update, 3 to delete).
 */
public final class ConnectionInfo {
	private volatile String label;
	private final String host;
	private volatile String address;
	private volatile boolean blocked;
	private volatile int count;

	public ConnectionInfo(String label, String host, String address, boolean blocked, int count) {
		this.label = label;
		this.host = host;
		this.address = address;
		this.blocked = blocked;
		this.count = count;
	}

	public final String getLabel() { return label; }
	public final void setLabel(String label) { this.label = label; }
	public final String getHost() { return host; }
	public final String getAddress() { return address; }
	public final boolean isBlocked() { return blocked; }
	public final boolean isActive() { return blocked; }
	public final int getCount() { return count; }
	public final void setCount(int count) { this.count = count; }
	public final void setStatus(int status) { this.count = status; }
}
