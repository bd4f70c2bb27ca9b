package unnamed;

/**
 * Base of the traffic rows (TextValue for group traffic, DefaultHandler for room traffic): the
 * user count of one period and the time stamp (ms) of that period.
 */
public abstract class BaseValue {
	private int userCount;
	private long dateTime;

	public final int getUserCount() { return userCount; }
	public final void setUserCount(int userCount) { this.userCount = userCount; }
	public final long getDateTime() { return dateTime; }
	public final void setDateTime(long dateTime) { this.dateTime = dateTime; }
	public final int getCount() { return userCount; }
	public final long getTimestamp() { return dateTime; }
}
