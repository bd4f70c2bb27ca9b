/*
 * Answers a bot help request. It checks that the bot's type and account match a dispatcher session
 * bound to this very connection, then echoes the message back with a "gpn" param added. That param
 * is the group name of the operator's room, or "default" when the operator has no listener.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class BotHelpHandler implements ActionHandler {

	private final Logger logger = Logger.getLogger(BotHelpHandler.class);

	public final void handle(ProtocolSession session, Object message) {
		Message2 gm = (Message2) message;
		// parseInt throws on a non-numeric "t", and a missing "t" or "a" param throws as well; the
		// exception is not caught here.
		int type = Integer.parseInt(gm.getParam("t").getValue());
		String account = gm.getParam("a").getValue();
		if (gm.getParam("user") != null) {
			gm.getParam("user");
		}
		ChatSession ses = null;
		// When no session exists, or the session is bound to a different connection, the message
		// is dropped and only logged.
		if ((ses = JChatServerConfig.getDispatcher().findByIdAndName(
				type, account)) == null
				|| !ses.getChannel().equals(session)) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger),
							"Invalid bot message -- bot help, connection close",
							0));
			return;
		}
		String operatorString = gm.getParam("msgr").getValue();

		ChatRoom m = ses.findMember(operatorString);
		Message2 result = gm.clone();
		// Only the first listener's room decides the group name.
		if (m != null && m.getListeners().length > 0) {
			result.addParam("gpn", m.getListeners()[0]
					.getRoom().getServer().getGroupName());
		} else {
			result.addParam("gpn", "default");
		}

		session.write2(result);
	}

}
