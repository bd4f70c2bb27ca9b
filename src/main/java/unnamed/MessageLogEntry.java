/*
 * Holds one logged chat message as an immutable record. The group id, group name, time and text go
 * to GroupLogEntry, and this class keeps the room and both parties' names, nicknames and
 * addresses.
 */
package unnamed;

import com.alsara.jchat.metadata.MessageLog;

public final class MessageLogEntry extends GroupLogEntry implements MessageLog {
  private final String roomId;
  private final int messageType;
  private final String fromUserName;
  private final String fromUserNickName;
  private final String fromUserIp;
  private final String toUserName;
  private final String toUserNickName;
  private final String toUserIp;
  /**
   * The room reference and roomId are stored separately, exactly as passed; nothing checks that
   * they agree.
   */
  private final ChatRoom2 room;

  /**
   * Sender and receiver arguments come in the same order, user name, then nickname, then IP, with
   * the sender's three first; swapping them swaps the parties in the log.
   */
  public MessageLogEntry(String theGroupId, String theGroupName, ChatRoom2 theRoom,
      String theRoomId, int msgType, long now, String from, String fromNickName, String fromIp,
      String to, String toNickName, String toIp, String msgText) {
    super(theGroupId, theGroupName, now, msgText);
    this.room = theRoom;
    this.roomId = theRoomId;
    this.messageType = msgType;
    this.fromUserName = from;
    this.fromUserNickName = fromNickName;
    this.fromUserIp = fromIp;
    this.toUserName = to;
    this.toUserNickName = toNickName;
    this.toUserIp = toIp;
  }

  public final String getRoomId() {
    return roomId;
  }

  public final int getMessageType() {
    return messageType;
  }

  public final String getFromUserName() {
    return fromUserName;
  }

  public final String getToUserName() {
    return toUserName;
  }

  public final String getFromUserIp() {
    return fromUserIp;
  }

  public final String getToUserIp() {
    return toUserIp;
  }

  public final String getFromUserNickName() {
    return fromUserNickName;
  }

  public final String getToUserNickName() {
    return toUserNickName;
  }

  public final ChatRoom2 getRoom() {
    return room;
  }
}
