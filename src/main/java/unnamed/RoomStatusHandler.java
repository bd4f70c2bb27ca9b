package unnamed;

import com.alsara.jchat.JChatServerConfig;

public final class RoomStatusHandler extends RoomBroadcaster {

	/**
	 * Position values are ignored by this broadcaster.
	 */
	@Override
	protected final void applyPosition(ChatGroup group, int first, int second, int third) {
	}
	
	/**
	 * Reports only recording rooms that the handler accepts. A non-empty room clears its idle mark
	 * and pushes its count and names on every call. An empty room is stamped on the first pass.
	 * After 30 minutes (1800000 ms) it is reset and its users are kicked, but only if the server
	 * link accepted the update.
	 */
	@Override
	protected final void sendEntry(ChatGroup group, ChatRoom2 room) {	
		if(room.isRecording()) {
			if(JChatServerConfig.getHandler().isSelf(room.getAccessRules())) {
				long now = System.currentTimeMillis();
				boolean changed = false;
				int userCount = room.getUserCount();
				if (userCount == 0) {
					long lastActivity = room.getLastActivity();
					if (lastActivity == 0L) {
						room.setLastActivity(now);
						group.getServerLink().updateRoomLoadState(JChatServerConfig.getServerSettings().getServerName(), 0, room.getJoinTime(), true, "", true, room.getRoomId(), null);
						changed = true;
					} else {
						// stop the recording after 30 minutes without users
						if (now - lastActivity > 1800000L) {
							boolean updated = group.getServerLink().updateRoomLoadState("", 0, now, false, "", true, room.getRoomId(), null);
							if (updated) {
								room.setRecording(false);
								room.setAccessRules(new ConnectionTarget(""));
								room.setJoinTime(0L);
								room.setUserCounter(0);
								room.kickAllUsers();
								changed = true;
							}
						}
					}
				} else {
					if (room.getLastActivity() > 0L) {
						room.setLastActivity(0L);
					}
					group.getServerLink().updateRoomLoadState(JChatServerConfig.getServerSettings().getServerName(), room.getUserCounter(), room.getJoinTime(), true, room.joinNames(","), true, room.getRoomId(), null);
					changed = true;
				}
				
				if (changed) {
					Message2 update = CommandDispatcher.buildRoomUpdate(group.getGroupName(), RoomEditHandler.buildChangeEvent(room));
					JChatServerConfig.getHandler().onEvent(update);
				}
			}
		}
	}
}
