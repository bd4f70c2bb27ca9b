/*
 * Takes a logged-in user out of their current room and replies with a "QuitRoom" message that
 * summarises every room in the group. If the user has no current room, or that room does not hold
 * the user's owner, the attempt is logged and an empty "QuitRoom" is dispatched instead. On
 * success the event is recorded with code 4, the user is kicked with code 0 and the quit is
 * written to the group log.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

/**
 *登出房间
 */
public class QuitRoomHandler extends AbstractRequestHandler {

	private static Logger LOG = Logger.getLogger(QuitRoomHandler.class);

	public final void handle(final ProtocolSession conn, final Object obj) {
		Session2 user = findUser(conn, obj);
		if (user == null) {
			return;
		}
		else if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(conn);
			return;
		}

		// The same element serves as the empty failure reply and, once filled, as the success
		// reply.
		Message2 template = new Message2("QuitRoom");

		if (!user.isLoggedIn()) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "user isn't login, error quit room message", 0));
			user.dispatch(template);
			return;
		}

		ChatGroup svr = user.getContext();

		//如果logout房间为空
		ChatRoom2 room = user.getAccessPolicy();
		if (room == null) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "logout room is null", 0));
			user.dispatch(template);
			return;
		}
		else if (!room.containsUser(user.getOwner())) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "this room not here,can't logout", 0));
			user.dispatch(template);
			return;
		}

		svr.router.logEvent(user, 4);
		// The user is kicked before the room list is built, so the summaries are taken after the
		// departure.
		room.kickUser(user, 0);

		ChatRoom2[] rooms = svr.getRooms();
		for (ChatRoom2 r : rooms) {
			template.addChild(r.buildRoomSummary("room"));
		}

		user.getMessageListener().write2(template);
		svr.log(user.getName() + " quit the room: " + room.getName());
	}
}
