package unnamed;

import com.alsara.jchat.ServerContext;

import java.net.URLEncoder;

public final class TextMessageSender extends RoomBroadcaster {

  @Override
  protected final void sendEntry(ChatGroup group, ChatRoom2 room) {
    // Binds under the local server name, storing the room's entries joined by commas.
    group.getStore().bindRoom(ServerContext.getLocalServer().getName(), room.getMode(), room.getAssignTime(), true, room.joinEntries(","), true, room.getId(), null);
    String tmp;

    try {
      // If encoding fails, the raw room name is used.
      tmp = URLEncoder.encode(room.getName(), "UTF-8");
    } catch (Exception excp) {
      tmp = room.getName();
      }

    // Writes the entries separated by CRLF.
    group.getStore().writeEntries(tmp, room.joinEntries("\r\n"));
  }

}
