/*
 * Relays an action request from a logged-in group member to another named member, once the group's
 * feature switch and guest policy allow it. The sender may be tagged with the target's name, and a
 * copy naming the sender, with normalised flags, goes to the target.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;

import org.apache.log4j.Logger;

public class AvActionHandler extends AbstractRequestHandler {
	private static Logger log = Logger.getLogger(AvActionHandler.class);

	public final void handle(ProtocolSession session, Object message) {
		Message2 message2 = (Message2) message;
		Session2 user = findUser(session, message);

		if (user == null)
			return;

		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}

		ChatGroup group = user.getContext();

		ServerConfig2 chatStats = group.getUserMapper();

		if (!chatStats.isEnabled()) {
			return;
		}


		boolean chatstats = group.getUserMapper().isGuestAllowed();
		boolean anon = user.isAnonymous();

		// Guests are refused only when the group disallows them; the refusal is logged through the
		// task executor rather than on this thread.
		if (!chatstats && anon) {
			LogSource logSource = new LogSource(log);
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(logSource,
							"AVAction -- guest not allowed -- " + user.getName(), 0));
			return;
		}

		String nick = message2.getParam("n").getValue();
		boolean allow;
		try {
			// Only 0 means allow; an unparsable value such as "abc" also allows, while 2 denies
			// and is relayed as 1.
			allow = Integer.parseInt(message2.getParam("a").getValue()) == 0;
		} catch (Exception e) {
			allow = true;
		}

		int state = 0;
		if (message2.getParam("t") != null) {
			try {
				state = Integer.parseInt(message2.getParam("t").getValue());
			} catch (Exception e) {
				state = 0;
			}
		}

		Session2 targetUser = group.findMemberByName(nick);

		if (targetUser == null) {
			return;
		}

		if (allow && state == 0) {
			user.addTag(nick);
		}

		Message2 relay = message2.clone();
		relay.addParam("n", user.getName());
		String action = allow ? String.valueOf(0) : String.valueOf(1);
		relay.addParam("a", action);
		relay.addParam("t", String.valueOf(state));

		targetUser.getMessageListener().send(relay);
	}
}
