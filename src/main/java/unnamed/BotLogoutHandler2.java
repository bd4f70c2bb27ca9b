/*
 * Handles a bot logout message, which names the session by its numeric id ("t") and name ("a"). An
 * online session is closed only when the message arrived on that session's own channel. From any
 * other connection the attempt is logged and that connection is closed. For an unknown session it
 * is only logged. buildLobMessage builds the "LOB" message from a name and id.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class BotLogoutHandler2 implements ActionHandler {
	
	private final Logger logger = Logger.getLogger(BotLogoutHandler2.class);

	@Override
	public final void handle(ProtocolSession conn, Object obj) {
		Message2 msg = (Message2) obj;
		// A missing or non-numeric "t" throws here, before any lookup.
		final int cid = Integer.parseInt(msg.getParam("t").getValue());
		final String userName = msg.getParam("a").getValue();
		ChatSession session = JChatServerConfig.getDispatcher().findByIdAndName(cid, userName);
		if (session != null) {
			if (session.isOnline()) {
				if (session.getChannel().equals(conn)) {
					session.close(false);
				} else {
					TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Invalid bot message -- logout, connection close", 0));
					conn.close(0);
				}
			}
		} else {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), "Invalid bot message -- logout, connection close", 0));
		}
	}

	public static Message2 buildLobMessage(String userName, int cid) {
		final Message2 msg = new Message2("LOB");
		msg.addParam("a", userName);
		msg.addParam("r", String.valueOf(cid));
		return msg;
	}

}
