/*
 * Restarts a chat group for a logged-in user who holds the restart permission. restartGroup is
 * public and static, so it can also run without a request. A restart stops the group, starts it
 * again through the session manager, and passes an "RSG" room update to the handler. Failures are
 * logged at level 3 and reported by a false return, which handle does not use.
 */
package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.TaskExecutor;
import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.jchat.JChatServerConfig;

public class GroupRestartHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger.getLogger(GroupRestartHandler.class);
	private static final GroupRestartHandler INSTANCE = new GroupRestartHandler();

	public static GroupRestartHandler getInstance() {
		return INSTANCE;
	}

	private GroupRestartHandler() {
	}

	public final void handle(final ProtocolSession session, final Object message) {
		Session2 user = findUser(session, message);
		if (user == null)
			return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		String name = user.getName();
		if (!user.getProfile().getSettings().canRestartGroup()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), new StringBuilder(
							"restart group, no permission - ").append(name).toString(), 0));
			return;
		}
		ChatGroup group = user.getContext();
		restartGroup(group);
	}

	/**
	 * The three steps run in order, and an exception skips the rest. So a group whose start fails
	 * is left stopped, and no "RSG" event is sent. The method returns true only when all three
	 * steps finish.
	 */
	public static boolean restartGroup(ChatGroup group) {
		boolean result = false;
		try {
			group.stop();
			JChatServerConfig.getSessionManager().startGroup(group);
			Message2 rmsg = new Message2("RSG");
			rmsg = CommandDispatcher.buildRoomUpdate(group.getGroupName(), rmsg);
			JChatServerConfig.getHandler().onEvent(rmsg);
			result = true;
		} catch (Exception ex) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), new StringBuilder().append("Restart group -- ")
							.append(group.getGroupName()).append(" error: ").append(ex).toString(), 3));
		}
		return result;
	}
}
