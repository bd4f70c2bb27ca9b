/*
 * Relays that a user is typing. A user who is not logged in is disconnected. A user with no
 * access-policy room is logged and the message dropped. Otherwise the session is touched and a
 * Typing message with the user's name is broadcast through broadcastFiltered with stateActive.
 * When logMode is not 3, a log entry is also queued.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class TypingMessageHandler extends AbstractRequestHandler {
	private static Logger logger = Logger
			.getLogger(TypingMessageHandler.class);

	public final void handle(ProtocolSession connection2, Object object) {
		Session2 loginUser;
		if ((loginUser = this.findUser(connection2, object)) == null) {
			return;
		}

		if (!loginUser.isLoggedIn()) {
			ClientModes.onDisconnect(connection2);
		} else {
			ChatRoom2 accessPolicy;
			if ((accessPolicy = loginUser.getAccessPolicy()) == null) {
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(logger),
								"login room is null, ignore typing message",
								0));
			} else {
				loginUser.touch();
				Message2 msg = new Message2("Typing");
				msg.addParam("user", loginUser.getName());
				accessPolicy.broadcastFiltered(msg, null, null,
						JChatServerConfig.stateActive);
				if (JChatServerConfig.logMode != 3) {
					TaskExecutor.getInstance().execute(
							new DelayLoggerTask(new LogSource(logger),
									loginUser.getName() + " " + "typing", 3));
				}
			}
		}
	}
}
