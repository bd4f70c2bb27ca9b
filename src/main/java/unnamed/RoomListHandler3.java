package unnamed;

import java.util.Collections;

import com.alsara.core.util.SortablePair;
import com.alsara.core.util.SortablePairList;
import com.alsara.core.util.WildcardMatcher;
import com.alsara.core.util.XmlFiles;

public final class RoomListHandler3 extends ChatGroup {

	public RoomListHandler3(final RoomInfo roomInfo, final String groupName, final String configName) {
		super(roomInfo, groupName, configName);
	}

	@Override
	public final Message2 buildRoomList(int viewerLevel, String pattern, final String currentRoomId, final ProtocolSession connection2) {
		ChatRoom2 room;
		final ChatRoom2[] rooms = this.getRooms();
		final SortablePairList ranked = new SortablePairList();
		for (int length = rooms.length, j = 0; j < length; ++j) {
			final String roomId;
			if (pattern.equals("") || WildcardMatcher.matches(pattern, roomId = rooms[j].getRoomId())) {
				final Integer obj = new Integer((room = rooms[j]).getUserCounter());
				ranked.add(new SortablePair(obj, room));
			}
		}
		// most populated rooms first
		Collections.sort(ranked);
		Collections.reverse(ranked);
		final Message2 msg = new Message2("RoomList");
		final int n = ranked.size();
		int m = 0;
		ChatRoom2 room2;
		// The current room is added whatever its visibility or the pattern, and it does not count
		// toward the cap. With a cap of 2, the list can hold 3 rooms.
		if ((room2 = this.getRoom(currentRoomId)) != null) {
			msg.addChild(room2.buildRoomElement("room", viewerLevel));
		}
		int n2 = 0;
		SortablePairList list;
		while (true) {
			list = ranked;
			if (n2 >= n) {
				break;
			}
			room = (ChatRoom2)((SortablePair)list.get(n2)).getValue();
			// Hidden rooms are skipped without using up the cap.
			if (this.isVisibleTo(room, viewerLevel)) {
				// The cap is checked against the number of ranked rooms added so far.
				if (m >= this.getMaxLoadRoom()) {
					break;
				}
				// The current room was already added above, so it is not listed twice.
				if (!room.getRoomId().equals(currentRoomId)) {
					msg.addChild(room.buildRoomElement("room", viewerLevel));
					++m;
				}
			}
			++n2;
		}
		return msg;
	}
}
