package unnamed;

/**
 * The target and terms of a ban or unban parsed from a message: user name, nickname, ip, session
 * id, duration (ms), reason and the time it was read.
 */
public final class TimestampedRecord {
	private String username = "";
	private String nickname = "";
	private String userIp = "";
	private String sessionId = "";
	private long duration;
	private String reason = "";
	private final long timestamp = System.currentTimeMillis();

	public final String getUsername() { return username; }
	public final void setUsername(String username) { this.username = username; }
	public final String getNickname() { return nickname; }
	public final void setNickname(String nickname) { this.nickname = nickname; }
	public final String getUserIp() { return userIp; }
	public final void setUserIp(String userIp) { this.userIp = userIp; }
	public final String getSessionId() { return sessionId; }
	public final void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public final long getDuration() { return duration; }
	public final void setDuration(long duration) { this.duration = duration; }
	public final String getReason() { return reason; }
	public final void setReason(String reason) { this.reason = reason; }
	public final long getTimestamp() { return timestamp; }
}
