/*
 * Handles a request to log out a bot session. It does nothing for license edition 3, unknown users
 * or users without bot-logout permission, and it disconnects logged-out users. When the group's
 * user access is enabled, it looks up the bot by the id in param "a" and sends it a "BLO" command
 * carrying its session type and target id.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class BotLogoutHandler extends AbstractRequestHandler {

	private static final Logger logger3 = Logger.getLogger(BotLogoutHandler.class);

	public final void handle(ProtocolSession session,
			Object message) {

		final RoomInfo settings = JChatServerConfig
					.getLicense().getInfo();
		if (settings.getEdition() == 3) {
			return;
		}

		final Message2 messageObject = (Message2) message;

		final Session2 user;
		if ((user = findUser(session, message)) == null) {
			return;
		}
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		final ChatGroup group = user.getContext();

		String userName = user.getName();
		PermissionFlags permissions = user.getProfile().getSettings();
		if (!permissions.hasBotLogoutPermission()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger3),
							"Logout crrc bot, no permission - "
									+ userName, 0));
			return;
		}

		final EmptyRequestHandler access = group.getUserAccess();
		// With access disabled, or when no bot matches the id, nothing is sent and the requester
		// gets no reply.
		if (access.isEnabled()) {
			
			final String id = messageObject.getParam("a").getValue();
			final ChatSession botSession = JChatServerConfig
					.getDispatcher().findByIdAndName(0, id);
			if (botSession != null) {
				int index = 0;
				final ChatSession target = botSession;
				final Message2 cmdMessage = new Message2(
						"BLO");
				cmdMessage.addParam("t", String.valueOf(target
						.getSessionType()));
				cmdMessage.addParam("a", target.getTargetId());
				String command = null;
				boolean sent = target.sendToChannel(cmdMessage);
				// sendToChannel reports whether the command went out; only a failure produces a
				// reply to the requesting user, an error message built for the bot id with code 1.
				if (!sent) {
					command = id;
					Message2 errMessage = BotLogoutHandler2
							.buildLobMessage(command, 1);
					ProtocolSession errListener = user
							.getMessageListener();
					errListener.write2(errMessage);
				}
			}
		}

	}
}
