/*
 * Builds a "Monitor" message from a session's fields and the group's room, member and online
 * counts, sends it to the group's admins, and then writes a one-line text entry to the group log.
 * The instance is tied to one ChatGroup given at construction, and logEvent is its only operation.
 */
package unnamed;

/**
 * <p>Logs user activity events and broadcasts them as monitor
 * messages.
 */
public final class ActivityMonitor {
	/**
	 * Names of the activity events.
	 */
	private static String[] EVENT_NAMES;
	private final ChatGroup server;
	static{
		// The position in this array is the event index passed to logEvent, so 0 is "connect" and
		// 7 is "disconnect".
		EVENT_NAMES = new String[]{
			"connect",
			"login",
			"logout",
			"enter room",
			"quit room",
			"change room",
			"kicked",
			"disconnect"};	
	}
	
	/**
	 * An eventIndex outside 0 to 7 throws ArrayIndexOutOfBoundsException at the log step, after
	 * the monitor message has already been sent to admins.
	 */
	public final void logEvent(Session2 user,int eventIndex){
		String userName = user.getName();
		String id = user.getSessionId();
		String country = user.getDeviceName();
		String ip = user.getClientName();
		String clientVersion = user.getGroup();
		ChatRoom2 r = user.getAccessPolicy();
		// A session with no room gets an empty name, which also drops the " - Room name:" suffix
		// below.
		String roomName = r==null?"":r.getName();
		int roomNum = this.server.countRooms();
		int memberNum = this.server.countMembers();
		int loginNum = this.server.countOnlineMembers();
		Message2 msg = new Message2("Monitor");
		msg.addParam("user", userName);
		msg.addParam("sid", id);
		msg.addParam("country", country);
		msg.addParam("ip", ip);
		msg.addParam("room", roomName);
		msg.addParam("id", String.valueOf(eventIndex));
		msg.addParam("rn", String.valueOf(roomNum));
		msg.addParam("cn", String.valueOf(memberNum));
		msg.addParam("ln", String.valueOf(loginNum));
		msg.addParam("v", clientVersion);
		this.server.broadcaster.sendToAdmins(msg, true);
		StringBuffer info = new StringBuffer();
		// Example: user "bob" entering room "lobby" with event 3 logs "bob - (sid device) -- enter
		// room - Room name: lobby"; an empty name prints "Anonymous".
		if(userName.length() == 0){
			info.append("Anonymous");
		}
		else{
			info.append(userName);
		}
		info.append(" - ");
		info.append("(").append(id).append(" ").append(country).append(")");
		info.append(" -- ");
		info.append(ActivityMonitor.EVENT_NAMES[eventIndex]);
		// Only the connect event adds the client name after the event name.
		if(eventIndex == 0){
			info.append(" -- ").append(ip);
		}
		if(roomName.length()>0){
			info.append(" - Room name: ").append(roomName);
		}
		this.server.log(info.toString());
	}
	/**
	 * Create a new monitor instance which belongs to the given
	 * context.
	 */
	public ActivityMonitor(ChatGroup context){
		this.server = context;
	}
}
