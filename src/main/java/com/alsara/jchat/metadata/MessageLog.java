/*
 * Extends a group log entry with the room, the message type, and the sender and recipient names,
 * nicknames and IP addresses of a chat message.
 */
package com.alsara.jchat.metadata;

import unnamed.ChatRoom2;

public interface MessageLog extends GroupLog {

	public ChatRoom2 getRoom();

	public String getRoomId();

	public int getMessageType();

	public String getFromUserName();

	public String getFromUserNickName();

	public String getFromUserIp();

	public String getToUserName();

	public String getToUserNickName();

	public String getToUserIp();
}
