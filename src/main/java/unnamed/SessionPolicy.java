package unnamed;

/**
 * SessionPolicy
 * 
 */
public class SessionPolicy {

	/** expiry time in millis */
	private long expiryMillis = 14 * 24 * 60 * 60 * 1000; // 14 days

	/** maximum number of sessions */
	private int maxSessions = 1;

	/**
	 * Get expiry time in millis
	 * 
	 * @return the expiryMillis
	 */
	public final long getExpiryMillis() {
		// The 14-day default is 1,209,600,000 ms and is computed in int arithmetic. A default of
		// 25 days or more would overflow int before widening to long.
		return expiryMillis;
	}

	/**
	 * Set the expiry time in millis
	 * 
	 * @param expiryMillis
	 *            the expiryMillis to set
	 */
	public final void setExpiryMillis(long expiryMillis) {
		this.expiryMillis = expiryMillis;
	}

	/**
	 * Get maximum sessions allowed
	 * 
	 * @return maxSessions
	 */
	public final int getMaxSessions() {
		return maxSessions;
	}

	/**
	 * Set maximum sessions allowed
	 * 
	 * @param maxSessions
	 *            the maxSessions to set
	 */
	public final void setMaxSessions(int maxSessions) {
		// Any value is accepted, including zero or negatives.
		this.maxSessions = maxSessions;
	}

	// Log-settings names: storage type (Logs/@type) = maxSessions, keep time = expiryMillis.
	public final int getStorageType() { return getMaxSessions(); }
	public final int getMode() { return getMaxSessions(); }
	public final void setType(int type) { setMaxSessions(type); }
	public final void setKeepTime(long millis) { setExpiryMillis(millis); }
	public final long getRetentionMillis() { return getExpiryMillis(); }
	public final long getCutoff() { return getExpiryMillis(); }
}
