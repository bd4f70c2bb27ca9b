/*
 * Relays an announcement to one room or to the whole group, then writes a decoded copy to the
 * group log. A request whose session has no user is ignored. A user who is not logged in is
 * disconnected before the permission check.
 */
package unnamed;

import java.net.URLDecoder;

import org.apache.log4j.Logger;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.jchat.JChatServerConfig;

public class AnnouncementHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(AnnouncementHandler.class);

	public final void handle(final ProtocolSession session, final Object message) {
		Message2 request = (Message2) message;
		Session2 user = findUser(session, message);
		if (user == null)
			return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		ChatGroup group = user.getContext();

		// Without the announce setting, the request is only logged at level 0 and the sender gets
		// no reply.
		if (!user.getProfile().getSettings().canAnnounce()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "not admin, can't announcement to all", 0));
			return;
		}

		String name = user.getName();
		String msg = request.getParam("msg").getValue();

		// The outgoing copy carries the sender's name as "userid", and the incoming request is
		// left as it was.
		Message2 repl = (Message2) request.clone();
		repl.addParam("userid", name);

		// With "rid", only that room gets the announcement, and an unknown room id drops it
		// without notice. Without "rid", every member of the group gets it.
		if (request.getParam("rid") != null) {
			String roomId = request.getParam("rid").getValue();
			ChatRoom2 room = group.getRoom(roomId);
			if (room != null)
				room.broadcastFiltered(repl, null, null, 0);
		} else
			group.broadcaster.sendToAll(repl, true);
		// Delivery has already happened here, so a bad percent-encoding in "msg" only skips the
		// log line.
		try {
			String rawmsg = URLDecoder.decode(msg, "UTF-8");

			group.log(new StringBuilder().append(name).append("[ip: ").append(user.getClientName())
					.append("] annoucement message:").append(rawmsg).toString());
		} catch (Exception e) {
			if (JChatServerConfig.logMode != 3)
				TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(logger), e, 3));
		}
	}
}
