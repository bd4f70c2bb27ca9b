/*
 * Turns the group's event-chat module on or off for a logged-in user who has edit permission. A
 * user who is not logged in is disconnected. A user without permission is only logged, with no
 * reply. The change is allowed only when the group policy's current entry isHidden. The config
 * attribute Modules/event-chat/enable is written and saved under the member lock before the stats
 * collector flag is changed. The user gets the request back with a result code; a success is also
 * broadcast as a room update, and every outcome is written to the group log.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class EditEventChatHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger
			.getLogger(EditEventChatHandler.class);

	/**
	 * Each code is an index into RESULT_MESSAGES (0 SUCCESS, 1 ERROR, 2 NOT_ACTIVE_MODULE), so
	 * both must stay aligned.
	 */
	private static int RESULT_SUCCESS = 0;
	private static int RESULT_ERROR = 1;
	private static int RESULT_NO_MODULE = 2;

	private static String[] RESULT_MESSAGES = { "EDIT_EVENT_CHAT_SUCCESS",
			"EDIT_EVENT_CHAT_ERROR", "EDIT_EVENT_CHAT_NOT_ACTIVE_MODULE" };

	public final void handle(ProtocolSession connection2, Object object) {
		final Message2 clone = (Message2) object;
		Session2 loginUser;
		if ((loginUser = this.findUser(connection2, object)) == null) {
			return;
		}
		if (!loginUser.isLoggedIn()) {
			ClientModes.onDisconnect(connection2);
		} else {
			final ChatGroup context;
			final String groupName = (context = loginUser.getContext()).getGroupName();
			final String name = loginUser.getName();
			if (!loginUser.getProfile().getPermissions().canEdit()) {
				TaskExecutor.getInstance().execute(
						new DelayLoggerTask(new LogSource(
								EditEventChatHandler.logger),
								"edit event chat module, no permission - "
										+ name, 0));
			} else {
				int ival = EditEventChatHandler.RESULT_SUCCESS;
				try {
					if (context.getDefaultPolicy().currentEntry().isHidden()) {
						// Only the exact value "1" enables; any other value disables, and a
						// missing e param lands in the catch as 1.
						final boolean enable = clone.getParam("e").getValue()
								.equals("1");
						// When the module is already in the requested state, nothing is written,
						// yet the result is still 0 and the update is still broadcast.
						if (context.getStatsCollector().isEnabled() != enable) {
							synchronized (context.getMemberLock()) {
								final Message2 moduleElement;
								(moduleElement = context.getMailer()
										.getConfig(true).getChild("Modules")
										.getChild("event-chat")).addParam(
										"enable", enable ? "On" : "Off");
								// The in-memory flag changes only after the save succeeds, so it
								// does not get ahead of the stored config.
								if (context.getMailer().saveConfig(
										context.getMailer().loadConfig(true))) {
									context.getStatsCollector().setEnabled(
											enable);
								} else {
									// saving failed, restore the previous setting
									ival = EditEventChatHandler.RESULT_ERROR;
									moduleElement.addParam("enable", context
											.getStatsCollector().isEnabled() ? "On" : "Off");
								}
							}
						}
					} else {
						ival = EditEventChatHandler.RESULT_NO_MODULE;
					}
				} catch (Exception ex) {
					ival = EditEventChatHandler.RESULT_ERROR;
				}
				Message2 clone2;
				(clone2 = clone.clone()).addParam("result", String.valueOf(ival));
				// Only a successful result is broadcast to the group; the requester gets the reply
				// in every case.
				if (ival == EditEventChatHandler.RESULT_SUCCESS) {
					final Message2 update = CommandDispatcher
							.buildRoomUpdate(groupName, clone2);
					JChatServerConfig.getHandler().onEvent(update);
				}
				loginUser.getMessageListener().send(clone2);
				// The log line reads "<name>[ip: <client name>] edit event chat module --
				// EDIT_EVENT_CHAT_SUCCESS" when ival is 0.
				context.log(new StringBuilder(String.valueOf(loginUser
						.getName())).append("[ip: ").append(
						loginUser.getClientName()).append(
						"] edit event chat module -- ").append(
						EditEventChatHandler.RESULT_MESSAGES[ival]).toString());
			}
		}
	}
}
