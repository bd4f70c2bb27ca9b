/*
 * Answers a bot's query about one member of its session, replying over the session's own channel.
 * The session is found by service id and account and must be bound to the calling connection;
 * otherwise the query is only logged. A known member's reply adds its lock state as "e", the group
 * name of its first listener room and an "RL" child with one "R" element per listener room. An
 * unknown member gets only the group name "default".
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class PersonalInfoBotHandler implements ActionHandler {

	private final Logger LOG = Logger.getLogger(PersonalInfoBotHandler.class);

	public final void handle(ProtocolSession conn, Object obj) {
		Message2 action = (Message2) obj;

		int service = Integer.parseInt(action.getParam("t").getValue());
		String account = action.getParam("a").getValue();

		ChatSession monitor = JChatServerConfig.getDispatcher().findByIdAndName(service, account);
		if (monitor == null || !monitor.getChannel().equals(conn)) {
			TaskExecutor.getInstance().execute(new DelayLoggerTask(new LogSource(LOG), "Invalid bot message -- personal info, connection close", 0));
			return;
		}

		String name = action.getParam("msgr").getValue();

		ChatRoom member = monitor.findMember(name);

		Message2 x = action.clone();

		if (member != null) {
			boolean locked = member.isLocked();
			ChannelListener[] listeners = member.getListeners();
			
			x.addParam("e", locked ? "1" : "0");
			// With no listener rooms the group name falls back to "default" and the RL list stays
			// empty.
			x.addParam("gpn", listeners.length > 0 ? listeners[0].getRoom().getServer().getGroupName() : "default");

			Message2 rl = new Message2("RL");
			for (int i = 0; i < listeners.length; i++) {
				rl.addChild(listeners[i].getRoom().buildRoomElement("R", JChatServerConfig.modeMysql));
			}
			x.addChild(rl);

		}else{
			x.addParam("gpn", "default");
		}

		monitor.getChannel().write2(x);
	}

}
