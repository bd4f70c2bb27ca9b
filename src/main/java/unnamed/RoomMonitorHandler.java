/*
 * Returns a room's monitor data to a permitted user as a copy of the request with the room file
 * handler's XML attached as a child. A missing permission is logged at level 0 with no reply, and
 * an rid the group cannot resolve also ends without a reply.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

public class RoomMonitorHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(RoomMonitorHandler.class);

	public final void handle(final ProtocolSession session, final Object action) {
		final Message2 jm = (Message2) action;
		Session2 user;
		if ((user = super.findUser(session, action)) == null) return;
		final String name = user.getName();
		if (!user.getProfile().getPermissions().isRoomMonitorAllowed()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(RoomMonitorHandler.logger),
							"Request crrc room monitor, no permission - " + name, 0));
			return;
		}
		final ChatGroup se = user.getContext();
		final ChatRoom2 info = se.getRoom(jm.getChild("rid").getValue());
		if (info == null) return;
		final Message2 copy = jm.clone();
		final Message2 monitor = info.getFileHandler().getFileXml(true);
		copy.addChild(monitor);
		user.getMessageListener().send(copy);
	}
}
