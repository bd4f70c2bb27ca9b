package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * <p>
 * Handles the initial <code>XML</code> message of a bot connection.
 * </p>
 */
public class InitMessageHandler implements ActionHandler {

	private final Logger logger = Logger.getLogger(InitMessageHandler.class);

	/**
	 * <p>
	 * Processes the initial <code>Message</code> of a bot connection.
	 * </p>
	 * @param conn current <code>Connection<code>
	 * @param obj message sent in <code>XML</code> format.
	 */
	@Override
	public final void handle(final ProtocolSession conn, final Object obj) {
		// A connection not listed in ConnectionLimiter.sessions is closed. Removing it means each
		// listed connection is accepted at most once.
		if (ConnectionLimiter.sessions.remove(conn) == null) {
			TaskExecutor
			.getInstance()
			.execute(
					new DelayLoggerTask(
							new LogSource(logger),
							"Invalid bot message -- init, connection close",
							0));
			conn.close(0);
			return;			
		}
		
		if (JChatServerConfig.getLicense().getFeatures().isValid()) {
			// With a valid license, only server addresses may continue.
			if (!JChatServerConfig.isServerAddress(conn)) {
				conn.close(0);
				return;
			}
			// The attachment is the session id stored as a Long.
			conn.setAttachment(Long.valueOf(conn.getSession().getId()));
			ChatSession session = null;
			// the connection takes the first session that has none yet
			for (ChatSession candidate : JChatServerConfig.getDispatcher().getClients()) {
				if (candidate.getChannel() == null) {
					candidate.setChannel(conn);
					session = candidate;
					break;
				}
			}
			if (session != null) {
				session.sendBlock();
			} else {
				// With no free session, the connection is queued as pending.
				JChatServerConfig.getDispatcher().addPending(conn);
			}
		}
		// A clone of the init message is written back, even when the license is not valid.
		conn.write2(((Message2) obj).clone());
	}

}
