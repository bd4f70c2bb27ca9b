package unnamed;

import org.apache.log4j.Logger;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

/**
 * Handler of the UB command: lifts one ban (the identity given by un, uip, uuid as in the ban
 * list) or, with all="1", every ban of the group. A success is relayed to peer servers, which
 * apply it through the statics below (CommandDispatcher).
 */
public class UnbanHandler extends AbstractRequestHandler {

	private static final Logger logger = Logger.getLogger(UnbanHandler.class);
	private static String[] resultNames = { "UNBAN_SUCCESS", "UNBAN_ERROR", "UNBAN_ERROR", "UNBAN_NOT_IN_BANLIST" };

	public static boolean isRemoveAll(final Message2 request) {
		return request.getParam("all") != null && "1".equals(request.getParam("all").getValue());
	}

	public static BanRecord parseRecord(final Message2 request) {
		return BanRecord.fromMessage(request);
	}

	public static NumericRange createAccountInfo(final BanRecord record) {
		return AccountUtils.toAccountInfo(record);
	}

	public final void handle(final ProtocolSession session, final Object action) {
		final Message2 jm = (Message2) action;
		Session2 user;
		if ((user = findUser(session, action)) == null) return;
		if (!user.isLoggedIn()) {
			ClientModes.onDisconnect(session);
			return;
		}
		ChatGroup se;
		if ((se = user.getContext()) == null) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "error user request: Unban", 0));
			return;
		}
		if (!user.getProfile().getPermissions().isBanAllowed()) {
			TaskExecutor.getInstance().execute(
					new DelayLoggerTask(new LogSource(logger), "Unban, no permission - " + user.getName(), 0));
			return;
		}
		int r;
		String target;
		if (isRemoveAll(jm)) {
			se.getClientLink().clearAll();
			r = 0;
			target = "all";
		} else {
			final BanRecord rec = parseRecord(jm);
			target = String.valueOf(rec);
			r = rec == null ? 2 : se.getClientLink().unban(createAccountInfo(rec));
		}
		final Message2 copy = jm.clone();
		copy.addParam("op", user.getName());
		copy.addParam("opnk", user.getNickname());
		copy.addParam("r", String.valueOf(r));
		if (r == 0) {
			JChatServerConfig.getHandler().onEvent(CommandDispatcher.buildRoomUpdate(se.getGroupName(), copy));
		}
		user.getMessageListener().send(copy);
		se.log(user.getName() + "[ip: " + user.getClientName() + "] unban " + target + " -- "
				+ (r >= 0 && r < resultNames.length ? resultNames[r] : String.valueOf(r)));
	}
}
