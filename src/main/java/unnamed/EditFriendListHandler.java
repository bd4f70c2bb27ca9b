package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class EditFriendListHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(EditFriendListHandler.class);
	private static int SUCCESS = 0;
	private static int ERROR = 1;
	private static int NOT_ACTIVE_MODULE = 2;
	private static String[] resultMessages = new String[] {
		"EDIT_FRIEND_LIST_SUCCESS",
		"EDIT_FRIEND_LIST_ERROR",
		"EDIT_FRIEND_LIST_NOT_ACTIVE_MODULE"
	};

	/**
	 * Turns the friend-list module on when "e" is "1" and off for any other value. Result codes
	 * index resultMessages: 0 success, 1 error, 2 module not active.
	 */
	public final void    handle (ProtocolSession session, Object message) {
		Message2 request = (Message2)message;
		Session2 user = this.findUser(session, message);
		if (user == null) return;
		if (!user.isLoggedIn()) {
			// A session that is not logged in is disconnected instead of being answered.
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup group = user.getContext();
		String userName = user.getName();
		if (user.getProfile().getPermissions().canEditFriendList()) {
			int result = 0;
			try {
				if (group.getDefaultPolicy().getModules().isFriendListActive()) {
					// When the requested state equals the current one, nothing is saved, yet the
					// reply still goes out as SUCCESS.
					boolean enable = request.getParam("e").getValue().equals("1") ? true : false;
					// only process if it is not the same state
					if (group.getQueue().isEnabled() == enable) {
					} else {
						// store the new module state and restore the old one if saving fails
						synchronized (group.getMemberLock()) {
							// Config change and save happen under the member lock. If saving
							// fails, the parameter is reset to the current queue state so the
							// config in memory matches it.
							Message2 moduleConfig = group.getMailer().getConfig(true).getChild("Modules").getChild("friend-list");
							moduleConfig.addParam("enable", enable ? "On" : "Off");
							if (group.getMailer().save(group.getMailer().getConfig(true))) {
								group.getQueue().setEnabled(enable);
							} else {
								result = ERROR;
								moduleConfig.addParam("enable", group.getQueue().isEnabled() ? "On" : "Off");
							}
						}
						// send update friend list to all users
						if (result == SUCCESS && !group.getQueue().isEnabled()) {
							// Buddy lists are pushed again only when the module was switched off.
							broadcastFriendList(group);
						}
					}
				} else {
					result = NOT_ACTIVE_MODULE;
				}
			} catch (Exception e) {
				// Any exception while toggling is reported as ERROR.
				result = ERROR;
			}
			Message2 reply = request.clone();
			reply.addParam("result", String.valueOf(result));
			if (result == SUCCESS) {
				// Success goes to every member; failures go only to the requester.
				group.broadcaster.sendToAll(reply,true);
			} else {
				user.getMessageListener().write2(reply);
			}
			group.log(user.getName() + "[ip: " + user.getClientName() + "] edit friend list module -- " + resultMessages[result]);
		} else {
			// Without permission there is no reply, only a log entry.
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(
				logger),"edit friend list module, no permission - " + userName,0));
		}
		return;
	}

	private static void broadcastFriendList(ChatGroup group) {
		Iterator members = group.memberIterator();
		while (members.hasNext()) {
			Session2 member = (Session2)members.next();
			// Members with an empty name, no token or no buddy list are skipped.
			if (member.getName().length() <= 0) continue;
			if (member.isTokenEmpty() || member.getBuddyList() == null) {
				continue;
			}
			RoomUtils.notifyRoomMembers(member.getBuddyList());
		}
	}
	
}
