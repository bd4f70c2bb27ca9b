/*
 * Handles a bot's request to kick a named user out of every room attached to one member of a bot
 * session. The session is found by service id and account and must be bound to the calling
 * connection; otherwise the request is only logged. In each listener room that holds the user, the
 * user is kicked for the group's default duration and then removed. The reply is a copy of the
 * request with the group name and a result code: 0 when the user left at least one room, 1
 * otherwise.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * 处理踢掉群聊成员
 */
public class BotRoomUpdateHandler implements ActionHandler {

	private final Logger LOG = Logger.getLogger(BotRoomUpdateHandler.class);

	public final void handle(ProtocolSession conn, Object obj) {
		Message2 action = (Message2) obj;

		// parseInt throws NumberFormatException on a non-numeric "t", which ends the request
		// before any reply.
		int service = Integer.parseInt(action.getParam("t").getValue());
		String account = action.getParam("a").getValue();

		String user = "";
		if (action.getParam("user") != null) {
			user = action.getParam("user").getValue();
		}

		// A missing or empty "user" ends the request silently, with no reply to the bot.
		if (user.length() == 0) {
			return;
		}

		ChatSession monitor = JChatServerConfig.getDispatcher().findByIdAndName(service, account);
		// The session must be bound to this connection, so one bot cannot act through another
		// bot's session; a mismatch gets no reply.
		if (monitor == null || !monitor.getChannel().equals(conn)) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "Invalid bot message -- kick, connection close", 0));
			return;
		}

		Message2 x = action.clone();
		int result = 1;

		String name = action.getParam("msgr").getValue();

		ChatRoom member = monitor.findMember(name);
		if (member != null) {
			Session2 usr;

			String nick = action.getParam("nick").getValue();
			String emailaddress = "";

			ChannelListener[] listeners = member.getListeners();
			// Every listener room is checked, so a user present in several rooms is kicked and
			// removed in each one.
			for (int i = 0; i < listeners.length; i++) {
				ChatRoom2 room = listeners[i].getRoom();

				usr = room.getUserByName(user);
				if (usr != null) {
					ChatGroup server = room.getServer();
					long duration = KickUserHandler.getDefaultKickDuration(server);

					KickUserHandler.kickUser(server, room, nick, nick, "", duration, emailaddress, usr);
					room.removeUser(usr, 1, nick, emailaddress);
					result = 0;
				}
			}

			// The group name comes from the first listener room's server, or is "default" when the
			// member has no listener rooms.
			x.addParam("gpn", member.getListeners().length > 0 ? member.getListeners()[0].getRoom().getServer().getGroupName() : "default");
		} else {
			x.addParam("gpn", "default");
		}

		x.addParam("r", String.valueOf(result));
		conn.write2(x);
	}

}
