/*
 * Reports a room's current load to the group's server link under this server's name, including its
 * user counter, join time, comma-joined user names and room id. It then writes the room's online
 * user list, one name per CRLF line, under the room name URL-encoded as UTF-8; for example Main
 * Hall becomes Main+Hall. If encoding fails, the raw room name is used.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

import java.net.URLEncoder;

public final class TextMessageSender extends RoomBroadcaster {

  @Override
  protected final void sendEntry(ChatGroup group, ChatRoom2 room) {
    group.getServerLink().updateRoomLoadState(JChatServerConfig.getServerSettings().getName(), room.getUserCounter(), room.getJoinTime(), true, room.joinNames(","), true, room.getRoomId(), null);
    String tmp;

    try {
      tmp = URLEncoder.encode(room.getName(), "UTF-8");
    } catch (Exception excp) {
      tmp = room.getName();
      }

    group.getServerLink().writeRoomOnlineUsers(tmp, room.joinNames("\r\n"));
  }

}
