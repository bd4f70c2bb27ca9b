package unnamed;

/**
 * Filter of the group log: id = earliest time, version = latest time (ms, 0 = open), label = a
 * LIKE pattern on the message.
 */
public final class Marker {
	private long id;
	private long version;
	private String label;

	public final long getId() { return id; }
	public final long getVersion() { return version; }
	public final void setVersion(long version) { this.version = version; }
	public final String getLabel() { return label; }

	// the names GroupLogHandler fills the filter with
	public final void setStartTime(long startTime) { this.id = startTime; }
	public final void setEndTime(long endTime) { this.version = endTime; }
	public final void setKeywords(String pattern) { this.label = pattern; }
}
