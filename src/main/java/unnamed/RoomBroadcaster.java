/*
 * A periodic task that walks every chat group and its rooms on each run, pushing each room's load
 * state and online user names over the group's server link. It then rechecks the group's counts,
 * syncs message logs and cleans the history buffer.
 */
package unnamed;

public class RoomBroadcaster extends GroupAndRoomTask
{
	/**
	 * Counts runs from 0 up to 5 and resets to 0 on reaching 5, so registration happens on runs 5,
	 * 10, 15 and so on.
	 */
	private int frameCounter = 0;
	
	@Override
	public final void executeTask() {
		ChatGroup[] chatGroups;
		ChatRoom2[] roomsArray;
		boolean broadcastRoomList = false;
		ChatRoom2 room;
		int roomCount;
		int userCount;
		int onlineCount;
		
		// Every fifth run also re-registers the rooms and pending users
		if ((++frameCounter) == 5) {
			broadcastRoomList = true;
			frameCounter = 0;
		}
		chatGroups = ChatGroup.getAllGroups();
		int i = 0;
		for (int len = chatGroups.length; i < len; ++i) {
			ChatGroup group = chatGroups[i];
			roomsArray = group.getRooms();
			int j = 0;
			for (int rlen = roomsArray.length; j < rlen; ++j) {
				room = roomsArray[j];
				this.sendEntry(group, room);
			}
			// roomCount actually holds countMembers, userCount holds countOnlineMembers and
			// onlineCount holds countRooms; they reach checkPermission and applyPosition in that
			// order.
			roomCount = group.countMembers();
			userCount = group.countOnlineMembers();
			onlineCount = group.countRooms();
			group.checkPermission(roomCount, userCount);
			this.applyPosition(group, roomCount, userCount, onlineCount);
			group.getMenuBuilder().syncMessageLogs();
			group.getHistoryBuffer().runCleanup();
			if (broadcastRoomList) {
				ChatServerInitializer.registerChatRooms(group);
				ChatServerInitializer.registerPendingUsers(group);
			}
		}
	}
	
	/**
	 * Overridable hook; the default forwards the three counts unchanged to checkPermissionLevel.
	 */
	protected void applyPosition(ChatGroup group, int q1, int q2, int q3)
	{
		group.checkPermissionLevel(q1, q2, q3);
	}
	
	/**
	 * Each room produces two writes: a summary with the names joined by commas, then the room id
	 * with the names joined by CRLF.
	 */
	protected void sendEntry(ChatGroup group, ChatRoom2 room)
	{
		group.getServerLink().updateRoomLoadState(com.alsara.jchat.JChatServerConfig.getServerSettings().getHostName(),
				room.getUserCounter(), room.getJoinTime(), true, room.joinNames(","), true, room.getRoomId(), null);
		group.getServerLink().writeRoomOnlineUsers(room.getRoomId(), room.joinNames("\r\n"));
	}
}
