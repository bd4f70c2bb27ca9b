/*
 * Turns the group's live-show module on or off, keeping its state in the contact book's enabled
 * flag. A user who is not logged in is disconnected. A user without edit permission is only logged
 * and gets no reply. The change is allowed only when the current policy entry isShared. Under the
 * member lock, Modules/live-show/enable is written and the config saved before the flag changes.
 * The requester gets the message back with r set; a success is broadcast as a room update, and
 * each outcome is logged to the group.
 */
package unnamed;

import com.alsara.core.util.DelayLoggerTask;
import com.alsara.core.util.LogSource;
import com.alsara.core.util.TaskExecutor;
import com.alsara.jchat.JChatServerConfig;

import org.apache.log4j.Logger;

public class EditLiveShowHandler extends AbstractRequestHandler {
	private static final Logger logger = Logger
			.getLogger(EditLiveShowHandler.class);

	/**
	 * Each code is an index into RESULT_MESSAGES, so the order of the two must match.
	 */
	private static int RESULT_SUCCESS = 0;

	private static int RESULT_ERROR = 1;

	private static int RESULT_NO_MODULE = 2;

	private static String[] RESULT_MESSAGES = { "EDIT_LIVE_SHOW_SUCCESS",
			"EDIT_LIVE_SHOW_ERROR", "EDIT_LIVE_SHOW_NOT_ACTIVE_MODULE" };

	public final void handle(ProtocolSession connection2, Object object) {
		final Message2 msg = (Message2) object;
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
								EditLiveShowHandler.logger),
								"edit live show module, no permission - "
										+ name, 0));
			} else {
				int ival = EditLiveShowHandler.RESULT_SUCCESS;
				try {
					if (context.getDefaultPolicy().currentEntry().isShared()) {
						// Enables only on "1"; a missing e param throws and yields 1.
						final boolean enable = msg.getParam("e").getValue()
								.equals("1");
						// If the flag already matches, the request is still answered 0 and
						// broadcast.
						if (context.getContactBook().isEnabled() != enable) {
							synchronized (context.getMemberLock()) {
								final Message2 moduleElement;
								(moduleElement = context.getMailer()
										.getConfig(true).getChild("Modules")
										.getChild("live-show")).addParam(
										"enable", enable ? "On" : "Off");
								// The contact book flag changes only after saveConfig returns
								// true. On failure, the attribute is set back from the unchanged
								// flag.
								if (context.getMailer().saveConfig(
										context.getMailer().loadConfig(true))) {
									context.getContactBook().setEnabled(enable);
								} else {
									// saving failed, restore the previous setting
									ival = EditLiveShowHandler.RESULT_ERROR;
									moduleElement.addParam("enable", context
											.getContactBook().isEnabled() ? "On"
											: "Off");
								}
							}
						}
					} else {
						ival = EditLiveShowHandler.RESULT_NO_MODULE;
					}
				} catch (Exception ex) {
					ival = EditLiveShowHandler.RESULT_ERROR;
				}
				final Message2 clone;
				(clone = msg.clone()).addParam("r", String.valueOf(ival));
				// A room update goes out only on success; the reply below is sent whatever ival
				// is.
				if (ival == EditLiveShowHandler.RESULT_SUCCESS) {
					final Message2 update = CommandDispatcher
							.buildRoomUpdate(groupName, clone);
					JChatServerConfig.getHandler().onEvent(update);
				}
				loginUser.getMessageListener().send(clone);
				// For example, ival 2 logs "<name>[ip: <client name>] edit live show module --
				// EDIT_LIVE_SHOW_NOT_ACTIVE_MODULE".
				context.log(new StringBuilder(String.valueOf(loginUser
						.getName())).append("[ip: ").append(
						loginUser.getClientName()).append(
						"] edit live show module -- ").append(
						EditLiveShowHandler.RESULT_MESSAGES[ival]).toString());
			}
		}
	}
}
