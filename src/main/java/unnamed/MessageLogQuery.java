package unnamed;

import java.util.ArrayList;

/**
 * Filter of a message-log search or cleanup: room, time range (ms), message types, sender and
 * receiver name/ip and a LIKE keyword. Unset strings are null and unset times 0, which the stores
 * read as "no condition". A cleanup deletes the logs older than the end time (getCutoffTime).
 */
public final class MessageLogQuery {
	private String roomId;
	private long startTime;
	private long endTime;
	private final ArrayList messageTypes = new ArrayList();
	private String fromUserName;
	private String fromUserIp;
	private String toUserName;
	private String toUserIp;
	private String keyword;

	public final String getRoomId() { return roomId; }
	public final void setRoomId(String roomId) { this.roomId = roomId; }
	public final long getStartTime() { return startTime; }
	public final void setStartTime(long startTime) { this.startTime = startTime; }
	public final long getEndTime() { return endTime; }
	public final void setEndTime(long endTime) { this.endTime = endTime; }
	public final long getCutoffTime() { return endTime; }
	public final ArrayList getMessageTypes() { return messageTypes; }
	public final void addMessageType(String type) { messageTypes.add(type); }
	public final String getFromUserName() { return fromUserName; }
	public final void setFromUserName(String fromUserName) { this.fromUserName = fromUserName; }
	public final String getFromUserIp() { return fromUserIp; }
	public final void setFromUserIp(String fromUserIp) { this.fromUserIp = fromUserIp; }
	public final String getToUserName() { return toUserName; }
	public final void setToUserName(String toUserName) { this.toUserName = toUserName; }
	public final String getToUserIp() { return toUserIp; }
	public final void setToUserIp(String toUserIp) { this.toUserIp = toUserIp; }
	public final String getKeyword() { return keyword; }
	public final void setMessageKeyword(String keyword) { this.keyword = keyword; }
}
