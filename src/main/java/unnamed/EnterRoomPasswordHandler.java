/*
 * Handles a request that changes a room's pass-all-message flag; the change is saved through the
 * group's server link and the request is echoed to the room.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class EnterRoomPasswordHandler extends AbstractRequestHandler {
	
	private static Logger log = Logger.getLogger(EnterRoomPasswordHandler.class);
	/**
	 * Constructs a new EnterRoomPasswordHandler.
	 */
	public EnterRoomPasswordHandler() {
		super();
	}

	/**
	 * Sets the pass-all-message flag of the member's current room. Only group admins, or admins
	 * of that room, may change it, and only while the group's key store is enabled.
	 */
	public final void handle(ProtocolSession messageListener, Object message) {
		Message2 xml = (Message2)message;
		Session2 member = this.findUser(messageListener, message);
		if (member == null) return;
		
		if (!member.isLoggedIn()) {
			ClientModes.onDisconnect(messageListener);
			return;
		}
		
		ChatRoom2 currentRoom = member.getAccessPolicy();
		if (currentRoom==null) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"login room is null, error typing message",0));
			return;
		}
		if (!member.isAdmin() && !currentRoom.isAdmin(member)) {
			return;
		}
		
		ChatGroup group = member.getContext();
		if (!group.getKeyStore().isEnabled()) {
			return;
		}
		
		// Both parameters are read without null checks. Any "pass" value other than exactly "true"
		// clears the flag.
		String roomId = xml.getParam("room").getValue();
		String passAllMessage = xml.getParam("pass").getValue();
			
		// Only the member's current room can be changed; a different id is logged and ignored.
		if (!roomId.equals(currentRoom.getRoomId())) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),"error room id, faled to set passmessage value",0));
			return;
		}
			
		currentRoom.setPassAllMessage(passAllMessage.equals("true"));
		group.getServerLink().updateRoom(currentRoom);

		// A clone of the request is broadcast with no listener or notice filter.
		currentRoom.broadcastFiltered(xml.clone(),null,null,0);
		
		if (JChatServerConfig.logMode != 3) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(log),member.getName() + " set passAllMessage value" + passAllMessage,3));
		}
	}
}
