/*
 * Deletes a named account for a user who holds the delete permission. After a successful delete it
 * drops the name from the requester's contacts, may remove its friend links, and ends the deleted
 * user's live presence. Once past the login and permission checks, the requester gets a copy of
 * the request with "r" set to 0 on success or 1 when the server link refuses.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.jchat.JChatServerConfig;

public class DeleteUserHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(DeleteUserHandler.class);
	/**
	 * A single shared instance; the private constructor prevents any other.
	 */
	private static final DeleteUserHandler INSTANCE = new DeleteUserHandler();

	public static DeleteUserHandler getInstance() {
		return INSTANCE;
	}

	private DeleteUserHandler() {
	}

	public final void handle(final ProtocolSession session, final Object message) {
		Message2 request = (Message2) message;
		Session2 user = findUser(session, message);
		if (user == null)
			return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		if (!user.getProfile().getSettings().canDeleteUser()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), new StringBuilder(
							"delete user, no permission - ").append(user.getName()).toString(), 0));
			return;
		}
		ChatGroup group = user.getContext();
		// The name is trimmed so that surrounding spaces still match the account.
		String uid = request.getParam("un").getValue().trim();

		int resultCode = 1;
		// The contact, friend and presence cleanup only happens after the server link reports the
		// delete.
		if (group.getServerLink().deleteUser(uid)) {
			user.removeContact(uid);
			// Friend links are removed only when the group's default policy allows it.
			if (group.getDefaultPolicy().getPolicy().isAllowed())
				group.getServerLink().deleteFriendsByName(uid);

			Session2 sessionUser = group.findMemberByName(uid);
			MediaItem invite = group.findInvite(uid);
			// A connected member is sent the mode-eleven message and disconnected. Otherwise, for
			// a pending invite, a room update wrapping a copy of that message goes through the
			// session found by the invite's mime type.
			if (sessionUser != null) {
				sessionUser.getMessageListener().write2(ClientModes.modeEleven);
				ClientModes.onDisconnect(sessionUser.getMessageListener());
			} else if (invite != null) {
				ConnectionTarget config = JChatServerConfig.getHandler().getSession(invite.getMimeType());
				Message2 roomUpdate = RoomUpdateHandler.buildRoomUpdate(group.getGroupName(), invite.getDescription(),
						ClientModes.modeEleven.clone());
				config.getSession().write2(roomUpdate);
			}
			resultCode = 0;
		}
		Message2 repl = (Message2) request.clone();
		repl.addParam("r", String.valueOf(resultCode));
		user.getMessageListener().write2(repl);
	}
}
