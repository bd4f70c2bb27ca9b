/*
 * Adds a room monitor for the requesting user through the first connected bot session. It replies
 * with a clone of the request plus a result code "r". Unknown users, users without monitor
 * permission and unknown room ids ("rid") get no reply at all.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class CrrcRoomMonitorHandler extends AbstractRequestHandler {

	private static final Logger logger2 = Logger.getLogger(CrrcRoomMonitorHandler.class);

	public final void handle(ProtocolSession session,
			Object message) {

		final Message2 messageObject = (Message2) message;

		final Session2 user;
		if ((user = findUser(session, message)) == null) {
			return;
		}

		String userName = user.getName();
		PermissionFlags permissions = user.getProfile().getSettings();
		if (!permissions.hasMonitorPermission()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger2),
							"Add crrc room monitor, no permission - "
									+ userName, 0));
			return;
		}

		final ChatGroup group = user.getContext();

		final ChatRoom2 room = group.getRoom(messageObject.getParam(
				"rid").getValue());
		if (room == null) {
			return;
		}

		// Result stays 1 when no bot session exists or any step throws. Only a 0 from
		// addRoomMonitor counts as success, and only then are the bot's session id ("bid") and
		// target id ("ba") added.
		int result = 1;
		final Message2 responseMessage = messageObject.clone();
		ChatSession[] botSessions;
		final String robotId;
		try {
			if ((botSessions = JChatServerConfig.getDispatcher()
					.getClients()).length > 0) {
				// Always the first entry of the dispatcher's client list.
				robotId = botSessions[0].getSessionId();
				final ChatSession botSession = botSessions[0];

				final String id = messageObject.getParam("msgr")
						.getValue();
				result = room.getFileHandler().addRoomMonitor(user, robotId, id);
				if (result == 0) {
					responseMessage.addParam("bid", botSession
							.getSessionId());
					responseMessage.addParam("ba", botSession
							.getTargetId());
				}
			}
		} catch (Exception ex) {
			result = 1;
		}
		responseMessage.addParam("r", String.valueOf(result));
		// The reply goes back on the requesting user's own session.
		ProtocolSession messageListener = user.getMessageListener();
		messageListener.write2(responseMessage);
	}
}
