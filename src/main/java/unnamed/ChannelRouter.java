/*
 * Routes chat rooms to backend connection sessions and relays messages to those sessions. start
 * checks a session-count limit, fills the tag cache, rewrites each registry session's three
 * references through that cache, and registers and saves the sessions. It then launches a
 * ServerManagerTask on this router. lookupRecord binds a room to one session while holding a lock
 * on the room, and onEvent and accept push messages to the sessions' protocol sessions. The
 * package-private methods change a session's state, release a session (resetting and announcing
 * every room bound to it), or zero its counters, each through the registry.
 */
package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class ChannelRouter extends SessionManager {
  @Override
  public final void start() {
    // When the registry holds more sessions than the page size of the current license entry, the
    // decompressed failure text is printed and the JVM exits before any channel is loaded.
    // loadChannels must run before resolveChannels because resolution reads the cache that loading
    // fills.
    if (JChatServerConfig.getRegistry().getSessionCount() > JChatServerConfig.getLicense().currentEntry().getPageSize()) {
      System.out.println(com.alsara.core.util.CompressionUtil.decompress(JChatServerConfig.licenseFailureMessage));
      System.exit(1);
      return;
    }
    this.loadChannels();
    this.resolveChannels();
    new ServerManagerTask(this).start();
  }

  final void loadChannels() {
    // The cache is cleared first so a reload does not keep tags that are no longer in the
    // registry.
    this.clearCaches();
    NameValuePair[] tags;
    int count = (tags = JChatServerConfig.getRegistry().getTags()).length;

    for (int i = 0; i < count; i++) {
      NameValuePair tag = tags[i];
      this.addCache(tag);
    }

  }

  final void resolveChannels() {
    // A reference with no cached tag leaves that field as it was. Every session is registered
    // locally, and the whole array, including the rewritten values, is then written back with
    // saveSessions.
    ConnectionTarget[] settings = JChatServerConfig.getRegistry().loadSessions();

    for (int i = 0; i < settings.length; i++) {
      ConnectionTarget entry = settings[i];
      NameValuePair primary;
      if ((primary = this.getCache(entry.getPrimaryRef())) != null) {
        entry.setPrimary(primary.getValue());
      }

      NameValuePair secondary;
      if ((secondary = this.getCache(entry.getSecondaryRef())) != null) {
        entry.setSecondary(secondary.getValue());
      }

      NameValuePair tertiary;
      if ((tertiary = this.getCache(entry.getTertiaryRef())) != null) {
        entry.setTertiary(tertiary.getValue());
      }

      this.addSession(settings[i]);
    }

    JChatServerConfig.getRegistry().saveSessions(settings);
  }

  /**
   * Returns null for a null or empty key, an unknown group, a room not found, or any exception. A
   * numeric key is looked up as a room id. Any other key is looked up as a name, and the room's id
   * then replaces the key, so the session index and the stored record both use the id. Each
   * successful call also raises the bound connection's load by one, including when the room was
   * already assigned.
   */
  @Override
  public final ChatRoom2 lookupRecord(String groupName, String roomKey) {
    ChatRoom2 result;
    try {
      if (roomKey != null && roomKey.length() > 0) {
        ChatGroup group;
        if ((group = ChatGroup.find(groupName)) != null) {
          int roomNumber = 0;
          ChatRoom2 room = null;

          try {
            roomNumber = Integer.parseInt(roomKey);
            room = group.findRoomById(roomKey);
          } catch (Exception notNumeric) {
            if ((room = group.findRoomByName(roomKey)) != null) {
              roomKey = room.getId();
              roomNumber = Integer.parseInt(roomKey);
            }
          }

          if (room != null) {
            // Locking the room makes concurrent lookups of the same room wait, so the room is
            // bound only once.
            synchronized (room) {
              ConnectionTarget session = null;
              long now = System.currentTimeMillis();

              do {
                if (!room.isAssigned()) {

                  if (session == null) {
                    ConnectionTarget[] sessions;
                    // The session is picked once and reused on retries. With room number 7 and 3
                    // sessions the first choice is index 1. If that slot is null, has a request
                    // count of 4, or has 4000 or more errors, the scan instead takes the session
                    // with the lowest error count among those whose request count is not 4.
                    int count = (sessions = this.getSessions()).length;

                    // prefer the session picked by room number, otherwise the least loaded one
                    if ((session = sessions[roomNumber % count]) == null || session.getRequestCount() == 4 || session.getErrorCount() >= 4000) {
                      session = null;

                      for (int i = 0; i < count; i++) {
                        ConnectionTarget candidate;
                        if ((candidate = sessions[i]).getRequestCount() != 4) {
                          if (session == null) {
                            session = candidate;
                          } else if (session.getErrorCount() > candidate.getErrorCount()) {
                            session = candidate;
                          }
                        }
                      }
                    }
                  }

                  // A true result means this server recorded the binding. Otherwise the stored
                  // record wins, and the room counts as assigned only when that record's
                  // connection name is non-empty; if it is empty, the loop tries again.
                  if (group.getServerLink().updateRoomLoadState(session.getName(), 0, now, true, "", false, roomKey, null)) {
                    room.setConnection(session);
                    room.setAssigned(true);
                    room.setAssignTime(now);
                  } else {
                    ChatRoom2 stored = group.getServerLink().findItem(roomKey);
                    room.setConnection(stored.getConnection());
                    room.setAssignTime(stored.getAssignTime());
                    room.setAssigned(room.getConnection().getName().length() > 0);
                  }
                }
              } while (!room.isAssigned());

              room.getConnection().incrementLoad();
            }
          }

          return room;
        }

        return null;
      }

      result = null;
    } catch (Exception ex) {
      result = null;
    }

    return result;
  }

  /**
   * Sends to every session except those with a request count of 4 and the one isSelf matches.
   */
  @Override
  public final void onEvent(Message2 message) {
    ConnectionTarget[] sessions;
    int count = (sessions = this.getSessions()).length;

    for (int i = 0; i < count; i++) {
      ConnectionTarget session;
      if ((session = sessions[i]).getRequestCount() != 4 && !this.isSelf(session)) {
        this.accept(session, message);
      }
    }

  }

  /**
   * Returns true only when the session and its protocol session are both non-null and the message
   * was handed to send.
   */
  @Override
  public final boolean accept(ConnectionTarget session, Message2 message) {
    boolean sent = false;
    ProtocolSession protocolSession;
    if (session != null && (protocolSession = session.getProtocolSession()) != null) {
      protocolSession.send(message);
      sent = true;
    }

    return sent;
  }

  // used by ChannelRouterThread
  void updateSessionState(int state, String name) {
    // The local state changes only when the name is known locally and the registry update
    // succeeds.
    ConnectionTarget session;
    if ((session = this.getSession(name)) != null && JChatServerConfig.getRegistry().updateState(state, name)) {
      session.setState(state);
    }
  }

  // used by ChannelRouterThread
  boolean releaseSession(String name) {
    // The registry entry's name is replaced with an empty string first; on success every room in
    // every group bound to that name (compared ignoring case) is reset to an empty-named
    // connection with zero time and users. A ChangedRoom update, code 3, is then broadcast. Rooms
    // reset this way are rebound by the next lookupRecord.
    boolean released = false;
    ConnectionTarget session;
    if ((session = JChatServerConfig.getRegistry().findSession(name)) != null && JChatServerConfig.getRegistry().replaceSession("", session.getName())) {
      ChatGroup[] groups = ChatGroup.getAll();
      for (int i = 0; i < groups.length; i++) {
        ChatGroup group;
        ChatRoom2[] rooms = (group = groups[i]).getRooms();
        for (int k = 0; k < rooms.length; k++) {
          ChatRoom2 room;
          if ((room = rooms[k]).getConnection().getName().equalsIgnoreCase(name)) {
            room.setAssigned(false);
            room.setConnection(new ConnectionTarget(""));
            room.setAssignTime(0L);
            room.setUserCount(0);
            Message2 update = RoomSyncHandler.buildResponse(group.getName(), 3, room.buildRoomElement("ChangedRoom", JChatServerConfig.STANDARD_MODE));
            this.onEvent(update);
          }
        }
      }
      return true;
    }
    return released;
  }

  // used by ChannelRouterThread
  boolean clearSessionCounters(String name) {
    // Both counters are zeroed only for a session the registry finds; otherwise the result is
    // false.
    boolean cleared = false;
    if (JChatServerConfig.getRegistry().findSession(name) != null) {
      cleared = JChatServerConfig.getRegistry().updateCounters(name, 0, 0);
    }
    return cleared;
  }
}
