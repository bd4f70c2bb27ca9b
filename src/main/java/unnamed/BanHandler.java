/*
 * Handles a ban request from a logged-in operator. It checks the session, group and ban
 * permission, builds a target and a ban record from the message, and asks the group's client link
 * to apply the ban. The operator gets a copy of the request with their name, nickname and the
 * result code. On result 0 it also publishes a room update and removes matching members through
 * broadcastBan.
 */
package unnamed;

import java.util.Iterator;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

public class BanHandler extends AccountUtils {

	private static final Logger logger = Logger.getLogger(BanHandler.class);
	/**
	 * Indexed by the ban result code for the group log line, so code 1 logs BAN_ALLREADY_BAN.
	 */
	private static String[] resultNames = { "BAN_SUCCESS", "BAN_ALLREADY_BAN", "BAN_ERROR", "BAN_NOT_IN_BANLIST" };
	private static final BanHandler INSTANCE = new BanHandler();

	public static BanHandler getInstance() {
		return INSTANCE;
	}

	private BanHandler() {}

	public final void handle(final ProtocolSession session, final Object action) {
		final Message2 jm = (Message2) action;
		Session2 user;
		// An unknown session ends silently, and a session whose user is not logged in is
		// disconnected.
		if ((user = super.findUser(session, action)) == null) return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup se;
		// Without a group context the request is only logged at level 0 and dropped, with no
		// reply.
		if ((se = user.getContext()) == null) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(BanHandler.logger), "error user request: Ban", 0));
			return;
		}
		if (!user.getProfile().getPermissions().isBanAllowed()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(BanHandler.logger), "Ban, no permission - " + user.getName(), 0));
			return;
		}
		final BanRecord param = parseAccount(jm);
		final NumericRange target = toAccountInfo(param);
		final BanRecord rec = createRecord(param, user.getName());
		final int r = se.getClientLink().banUser(target, rec);
		final Message2 copy = jm.clone();
		copy.addParam("op", user.getName());
		copy.addParam("opnk", user.getNickname());
		copy.addParam("r", String.valueOf(r));
		if (r == 0) {
			final Message2 event = CommandDispatcher.buildRoomUpdate(se.getGroupName(), copy);
			JChatServerConfig.getHandler().onEvent(event);
			BanHandler.broadcastBan(se, user.getNickname(), target, rec);
		}
		user.getMessageListener().send(copy);
		se.log(user.getName() + "[ip: " + user.getClientName() + "] ban " + rec + " -- " + BanHandler.resultNames[r]);
	}

	/**
	 * Builds one filter from the target and record, then tests each non-admin member by name,
	 * client name and session id. Each match gets a copy of ClientModes.modeThree with reason and
	 * operator, then an onBanned call with 6 when it has an access policy, and is then
	 * disconnected.
	 */
	public static void broadcastBan(final ChatGroup se, final String operator, final NumericRange target,
			final BanRecord rec) {
		final BanFilter filter = new BanFilter();
		filter.configure(target, rec);
		final Iterator it = se.memberIterator();
		while (it.hasNext()) {
			final Session2 user = (Session2) it.next();
			if (user.isAdmin()) continue;
			if (!filter.matches(new NumericRange(user.getName(), user.getClientName(), user.getSessionId()))) continue;
			final Message2 client = ClientModes.modeThree.clone();
			client.addParam("rs", rec.getReason());
			client.addParam("op", operator);
			user.getMessageListener().send(client);
			if (user.getAccessPolicy() != null) {
				user.getAccessPolicy().onBanned(user, 6, operator, rec.getReason());
			}
			ClientModes.onDisconnect(user.getMessageListener());
		}
	}
}
