package unnamed;

/**
 * Room traffic query: room id and time range (ms), read back as the SQL parameter strings.
 */
public final class RoomTrafficQuery {
	private long roomId;
	private long startTime;
	private long endTime;

	public final String getRoomId() { return String.valueOf(roomId); }
	public final void setRoomId(long roomId) { this.roomId = roomId; }
	public final String getStartTime() { return String.valueOf(startTime); }
	public final void setStartTime(long startTime) { this.startTime = startTime; }
	public final String getEndTime() { return String.valueOf(endTime); }
	public final void setEndTime(long endTime) { this.endTime = endTime; }
}
