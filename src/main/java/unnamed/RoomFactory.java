package unnamed;

public final class RoomFactory {

	public static ChatGroup createRoom(RoomInfo info, String destID,
			String newAcctName) {
		if (info.getLevel() == 6) {
			return new RoomListHandler3(info, destID, newAcctName);
		}
		return new ChatGroup(info, destID, newAcctName);
	}
}
