/*
 * Writes a client-supplied message to the server log at level 2. The line is prefixed with the
 * user's name and client name, plus the group name when the license edition type is 2 or 3.
 * Unknown, group-less or logged-out sessions are ignored with no reply.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class ClientLogHandler extends AbstractRequestHandler {

	private static Logger logger = Logger.getLogger(ClientLogHandler.class);

	public final void handle(final ProtocolSession session, final Object action) {
		final Message2 jm = (Message2) action;
		Session2 user;
		if ((user = super.findUser(session, action)) == null) return;
		ChatGroup se;
		if ((se = user.getContext()) == null) return;
		if (!user.isLoggedIn()) return;
		final StringBuffer sb = new StringBuffer();
		sb.append(user.getName());
		sb.append("[ip: ");
		sb.append(user.getClientName());
		if ((JChatServerConfig.getLicense().getEdition().getType() == 3)
				|| (JChatServerConfig.getLicense().getEdition().getType() == 2)) {
			sb.append(" group:");
			sb.append(se.getGroupName());
		}
		sb.append("] log client message -- ");
		// The msg child must exist and is trimmed; for example, user u1 on host h in group g
		// sending "  ok " logs "u1[ip: h group:g] log client message -- ok".
		sb.append(jm.getChild("msg").getValue().trim());
		TaskExecutor.getInstance().execute(
				new DelayLoggerTask(new LogSource(ClientLogHandler.logger), sb.toString(), 2));
	}
}
